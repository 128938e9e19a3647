/*
 * Holds int constants only and no methods, so other code reads them by name and there is no call
 * order or shared mutable state to respect. The first block gives each Latin letter, upper and
 * lower case, a base value plus Zero, One and Two variants as literal numbers, except that upper M
 * to Z stop at One. The second block mirrors same-named fields of fortuna.vegas.android.cp.R.id
 * one to one, so those values are set there rather than here. Every literal is distinct. Across
 * both cases the literals rise in one strict order: lower bases, upper bases, lower Zero, upper
 * Zero, lower One, upper One, lower Two, upper Two.
 */
package fortuna.vegas.android;

/**
 * Being final with only static fields, it is used without an instance. Every letter field below is
 * a compile-time constant, so javac copies its number into the classes that read it. A changed
 * number reaches those classes only after they are recompiled.
 */
public final class ResourceIds {
    // Upper case letters.
    public static final int resourceIdUpperA = 2131296388;
    /**
     * A letter's values rise in the order base, Zero, One, Two, as upper A shows: 2131296388,
     * 2131296562, 2131296726, 2131296931. The variants are not a fixed offset from the base. Upper
     * A Zero and upper B Zero (2131296563) are each their base plus 174, but upper F Zero
     * (2131296575) is its base 2131296396 plus 179.
     */
    public static final int resourceIdUpperAZero = 2131296562;
    /**
     * The upper One values run from 2131296726 here to 2131296807 at upper Z One. That is above
     * every Zero value, whose highest is upper Z Zero at 2131296639, and below every Two value,
     * whose lowest is lower A Two at 2131296818.
     */
    public static final int resourceIdUpperAOne = 2131296726;
    /**
     * Upper A Two, 2131296931, sits one above lower Z Two (2131296930), so the upper Two values
     * start where the lower ones end. They rise to 2131296980 at upper L Two.
     */
    public static final int resourceIdUpperATwo = 2131296931;
    /**
     * Within each variant the capitals rise from A to Z, but not by steady steps. The bases for A
     * to D are consecutive, 2131296388 to 2131296391, yet from upper J (2131296404) to upper K
     * (2131296424) the jump is 20.
     */
    public static final int resourceIdUpperB = 2131296389;
    public static final int resourceIdUpperBZero = 2131296563;
    public static final int resourceIdUpperBOne = 2131296736;
    public static final int resourceIdUpperBTwo = 2131296940;
    public static final int resourceIdUpperC = 2131296390;
    public static final int resourceIdUpperCZero = 2131296564;
    public static final int resourceIdUpperCOne = 2131296737;
    public static final int resourceIdUpperCTwo = 2131296943;
    public static final int resourceIdUpperD = 2131296391;
    public static final int resourceIdUpperDZero = 2131296565;
    public static final int resourceIdUpperDOne = 2131296739;
    public static final int resourceIdUpperDTwo = 2131296944;
    public static final int resourceIdUpperE = 2131296392;
    public static final int resourceIdUpperEZero = 2131296566;
    public static final int resourceIdUpperEOne = 2131296740;
    public static final int resourceIdUpperETwo = 2131296945;
    /**
     * The values skip numbers: the E base is 2131296392 and the F base is 2131296396, so
     * adding 1 to E does not give F.
     */
    public static final int resourceIdUpperF = 2131296396;
    /**
     * Zero values keep the same letter order with gaps of their own. From upper E Zero
     * (2131296566) to upper F Zero the step is 9, so no letter's Zero can be derived from a
     * neighbour by a fixed step.
     */
    public static final int resourceIdUpperFZero = 2131296575;
    public static final int resourceIdUpperFOne = 2131296742;
    public static final int resourceIdUpperFTwo = 2131296946;
    public static final int resourceIdUpperG = 2131296397;
    public static final int resourceIdUpperGZero = 2131296576;
    public static final int resourceIdUpperGOne = 2131296746;
    public static final int resourceIdUpperGTwo = 2131296953;
    public static final int resourceIdUpperH = 2131296400;
    public static final int resourceIdUpperHZero = 2131296577;
    public static final int resourceIdUpperHOne = 2131296765;
    public static final int resourceIdUpperHTwo = 2131296954;
    public static final int resourceIdUpperI = 2131296403;
    public static final int resourceIdUpperIZero = 2131296581;
    public static final int resourceIdUpperIOne = 2131296770;
    public static final int resourceIdUpperITwo = 2131296962;
    public static final int resourceIdUpperJ = 2131296404;
    public static final int resourceIdUpperJZero = 2131296582;
    public static final int resourceIdUpperJOne = 2131296777;
    public static final int resourceIdUpperJTwo = 2131296963;
    public static final int resourceIdUpperK = 2131296424;
    public static final int resourceIdUpperKZero = 2131296585;
    public static final int resourceIdUpperKOne = 2131296778;
    public static final int resourceIdUpperKTwo = 2131296971;
    public static final int resourceIdUpperL = 2131296439;
    public static final int resourceIdUpperLZero = 2131296597;
    public static final int resourceIdUpperLOne = 2131296779;
    /**
     * Upper L Two is the last capital Two value. Any code that walks letters expecting a Two field
     * finds none for capitals M to Z.
     */
    public static final int resourceIdUpperLTwo = 2131296980;
    /**
     * From M on, each capital has three fields instead of four. The upper block therefore holds 12
     * times 4 plus 14 times 3, which is 90 constants.
     */
    public static final int resourceIdUpperM = 2131296440;
    public static final int resourceIdUpperMZero = 2131296598;
    public static final int resourceIdUpperMOne = 2131296780;
    public static final int resourceIdUpperN = 2131296443;
    public static final int resourceIdUpperNZero = 2131296599;
    public static final int resourceIdUpperNOne = 2131296781;
    public static final int resourceIdUpperO = 2131296444;
    public static final int resourceIdUpperOZero = 2131296600;
    public static final int resourceIdUpperOOne = 2131296786;
    public static final int resourceIdUpperP = 2131296445;
    public static final int resourceIdUpperPZero = 2131296602;
    public static final int resourceIdUpperPOne = 2131296787;
    public static final int resourceIdUpperQ = 2131296446;
    public static final int resourceIdUpperQZero = 2131296607;
    public static final int resourceIdUpperQOne = 2131296789;
    public static final int resourceIdUpperR = 2131296447;
    public static final int resourceIdUpperRZero = 2131296609;
    public static final int resourceIdUpperROne = 2131296790;
    public static final int resourceIdUpperS = 2131296448;
    public static final int resourceIdUpperSZero = 2131296611;
    public static final int resourceIdUpperSOne = 2131296792;
    public static final int resourceIdUpperT = 2131296449;
    public static final int resourceIdUpperTZero = 2131296612;
    public static final int resourceIdUpperTOne = 2131296793;
    public static final int resourceIdUpperU = 2131296455;
    public static final int resourceIdUpperUZero = 2131296613;
    public static final int resourceIdUpperUOne = 2131296794;
    public static final int resourceIdUpperV = 2131296456;
    public static final int resourceIdUpperVZero = 2131296616;
    public static final int resourceIdUpperVOne = 2131296800;
    public static final int resourceIdUpperW = 2131296468;
    public static final int resourceIdUpperWZero = 2131296622;
    public static final int resourceIdUpperWOne = 2131296804;
    public static final int resourceIdUpperX = 2131296473;
    public static final int resourceIdUpperXZero = 2131296628;
    public static final int resourceIdUpperXOne = 2131296805;
    public static final int resourceIdUpperY = 2131296474;
    public static final int resourceIdUpperYZero = 2131296638;
    public static final int resourceIdUpperYOne = 2131296806;
    /**
     * Upper Z base, 2131296476, is the largest base and sits one below lower A Zero (2131296477).
     * So no base of either case overlaps any Zero value.
     */
    public static final int resourceIdUpperZ = 2131296476;
    public static final int resourceIdUpperZZero = 2131296639;
    /**
     * Upper Z One, 2131296807, tops the One range. The next literal in the overall order is lower
     * A Two, 2131296818, leaving a gap of 11 with no value assigned here.
     */
    public static final int resourceIdUpperZOne = 2131296807;
    // Lower case letters.
    public static final int resourceIdLowerA = 2131296271;
    /**
     * The lower case letters hold the lowest literals in the class. Lower A base, 2131296271, is
     * the smallest value, and the lower bases end with lower Z at 2131296387, one below upper A
     * base.
     */
    public static final int resourceIdLowerAZero = 2131296477;
    public static final int resourceIdLowerAOne = 2131296640;
    /**
     * Unlike the capitals, every one of the 26 lower letters declares base, Zero, One and Two,
     * which makes 104 lower constants. Lower A Two, 2131296818, opens the Two range.
     */
    public static final int resourceIdLowerATwo = 2131296818;
    public static final int resourceIdLowerB = 2131296305;
    public static final int resourceIdLowerBZero = 2131296478;
    public static final int resourceIdLowerBOne = 2131296641;
    public static final int resourceIdLowerBTwo = 2131296821;
    public static final int resourceIdLowerC = 2131296307;
    public static final int resourceIdLowerCZero = 2131296497;
    public static final int resourceIdLowerCOne = 2131296642;
    public static final int resourceIdLowerCTwo = 2131296822;
    public static final int resourceIdLowerD = 2131296310;
    public static final int resourceIdLowerDZero = 2131296504;
    public static final int resourceIdLowerDOne = 2131296643;
    public static final int resourceIdLowerDTwo = 2131296833;
    public static final int resourceIdLowerE = 2131296312;
    public static final int resourceIdLowerEZero = 2131296511;
    public static final int resourceIdLowerEOne = 2131296644;
    public static final int resourceIdLowerETwo = 2131296842;
    /**
     * From lower E base (2131296312) to lower F base the step is 26. Among neighbouring lower
     * bases only the 34 from A to B is larger, while most other steps are 1 to 4.
     */
    public static final int resourceIdLowerF = 2131296338;
    public static final int resourceIdLowerFZero = 2131296520;
    public static final int resourceIdLowerFOne = 2131296645;
    public static final int resourceIdLowerFTwo = 2131296843;
    public static final int resourceIdLowerG = 2131296342;
    public static final int resourceIdLowerGZero = 2131296522;
    public static final int resourceIdLowerGOne = 2131296646;
    public static final int resourceIdLowerGTwo = 2131296844;
    public static final int resourceIdLowerH = 2131296351;
    public static final int resourceIdLowerHZero = 2131296523;
    public static final int resourceIdLowerHOne = 2131296647;
    public static final int resourceIdLowerHTwo = 2131296854;
    public static final int resourceIdLowerI = 2131296361;
    public static final int resourceIdLowerIZero = 2131296528;
    public static final int resourceIdLowerIOne = 2131296648;
    public static final int resourceIdLowerITwo = 2131296858;
    public static final int resourceIdLowerJ = 2131296362;
    public static final int resourceIdLowerJZero = 2131296529;
    public static final int resourceIdLowerJOne = 2131296649;
    public static final int resourceIdLowerJTwo = 2131296859;
    public static final int resourceIdLowerK = 2131296363;
    public static final int resourceIdLowerKZero = 2131296530;
    /**
     * Lower One values rise by exactly 1 from A (2131296640) to J (2131296649), then jump 23 to
     * lower K One. A step of 1 between letters therefore cannot be assumed even inside a run that
     * looks regular.
     */
    public static final int resourceIdLowerKOne = 2131296672;
    public static final int resourceIdLowerKTwo = 2131296860;
    public static final int resourceIdLowerL = 2131296364;
    public static final int resourceIdLowerLZero = 2131296531;
    public static final int resourceIdLowerLOne = 2131296673;
    public static final int resourceIdLowerLTwo = 2131296879;
    public static final int resourceIdLowerM = 2131296366;
    public static final int resourceIdLowerMZero = 2131296542;
    public static final int resourceIdLowerMOne = 2131296674;
    public static final int resourceIdLowerMTwo = 2131296881;
    public static final int resourceIdLowerN = 2131296367;

    /**
     * Lower N Zero, 2131296544, continues the ascending lower Zero run two above lower M Zero
     * (2131296542). The blank line above it has no effect on the values or their order.
     */
    public static final int resourceIdLowerNZero = 2131296544;
    public static final int resourceIdLowerNOne = 2131296675;
    public static final int resourceIdLowerNTwo = 2131296882;
    public static final int resourceIdLowerO = 2131296375;
    public static final int resourceIdLowerOZero = 2131296545;
    public static final int resourceIdLowerOOne = 2131296676;
    public static final int resourceIdLowerOTwo = 2131296898;
    public static final int resourceIdLowerP = 2131296376;
    public static final int resourceIdLowerPZero = 2131296547;
    public static final int resourceIdLowerPOne = 2131296677;
    public static final int resourceIdLowerPTwo = 2131296900;
    public static final int resourceIdLowerQ = 2131296377;
    public static final int resourceIdLowerQZero = 2131296548;
    public static final int resourceIdLowerQOne = 2131296678;
    public static final int resourceIdLowerQTwo = 2131296914;
    public static final int resourceIdLowerR = 2131296378;
    public static final int resourceIdLowerRZero = 2131296551;
    public static final int resourceIdLowerROne = 2131296679;
    public static final int resourceIdLowerRTwo = 2131296915;
    public static final int resourceIdLowerS = 2131296379;
    public static final int resourceIdLowerSZero = 2131296552;
    public static final int resourceIdLowerSOne = 2131296680;
    public static final int resourceIdLowerSTwo = 2131296916;
    public static final int resourceIdLowerT = 2131296380;
    public static final int resourceIdLowerTZero = 2131296554;
    public static final int resourceIdLowerTOne = 2131296681;
    public static final int resourceIdLowerTTwo = 2131296917;
    public static final int resourceIdLowerU = 2131296382;
    public static final int resourceIdLowerUZero = 2131296555;
    public static final int resourceIdLowerUOne = 2131296683;
    public static final int resourceIdLowerUTwo = 2131296918;
    public static final int resourceIdLowerV = 2131296383;
    public static final int resourceIdLowerVZero = 2131296556;
    public static final int resourceIdLowerVOne = 2131296684;
    public static final int resourceIdLowerVTwo = 2131296920;
    public static final int resourceIdLowerW = 2131296384;
    public static final int resourceIdLowerWZero = 2131296557;
    public static final int resourceIdLowerWOne = 2131296685;
    public static final int resourceIdLowerWTwo = 2131296922;
    public static final int resourceIdLowerX = 2131296385;
    public static final int resourceIdLowerXZero = 2131296559;
    public static final int resourceIdLowerXOne = 2131296686;
    public static final int resourceIdLowerXTwo = 2131296925;
    public static final int resourceIdLowerY = 2131296386;
    public static final int resourceIdLowerYZero = 2131296560;
    public static final int resourceIdLowerYOne = 2131296690;
    public static final int resourceIdLowerYTwo = 2131296926;
    public static final int resourceIdLowerZ = 2131296387;
    public static final int resourceIdLowerZZero = 2131296561;
    public static final int resourceIdLowerZOne = 2131296692;
    /**
     * Lower Z Two, 2131296930, is the highest lower literal and one below upper A Two. Any new
     * lower constant placed in this order would collide with or push into the upper Two range.
     */
    public static final int resourceIdLowerZTwo = 2131296930;

    // View ids that the layouts declare, under their R.id names.
    public static final int acceptButton = fortuna.vegas.android.cp.R.id.acceptButton;
    /**
     * Each field here takes the value of the field with the same name in
     * fortuna.vegas.android.cp.R.id, so the number is set in that class, not here. If that field
     * is renamed or removed, the matching line here stops compiling.
     */
    public static final int actionButtonTextCarousel = fortuna.vegas.android.cp.R.id.actionButtonTextCarousel;
    public static final int btnCancel = fortuna.vegas.android.cp.R.id.btnCancel;
    public static final int btnChangePassword = fortuna.vegas.android.cp.R.id.btnChangePassword;
    public static final int btnClose = fortuna.vegas.android.cp.R.id.btnClose;
    public static final int btnOk = fortuna.vegas.android.cp.R.id.btnOk;
    public static final int btnSwitch = fortuna.vegas.android.cp.R.id.btnSwitch;
    public static final int carouselTextItem = fortuna.vegas.android.cp.R.id.carouselTextItem;
    public static final int confirmNewPassword = fortuna.vegas.android.cp.R.id.confirmNewPassword;
    public static final int confirmNewPasswordLayout = fortuna.vegas.android.cp.R.id.confirmNewPasswordLayout;
    public static final int content = fortuna.vegas.android.cp.R.id.content;
    public static final int currentPassword = fortuna.vegas.android.cp.R.id.currentPassword;
    public static final int currentPasswordLayout = fortuna.vegas.android.cp.R.id.currentPasswordLayout;
    public static final int declineButton = fortuna.vegas.android.cp.R.id.declineButton;
    public static final int descriptionTextCarousel = fortuna.vegas.android.cp.R.id.descriptionTextCarousel;
    /**
     * dialog_title keeps the underscore of the field it copies, unlike its camel-case neighbours.
     * Callers must use that exact spelling.
     */
    public static final int dialog_title = fortuna.vegas.android.cp.R.id.dialog_title;
    public static final int gameCategoriesRecyclerView = fortuna.vegas.android.cp.R.id.gameCategoriesRecyclerView;
    public static final int imageCarousel = fortuna.vegas.android.cp.R.id.imageCarousel;
    public static final int imageTextCarousel = fortuna.vegas.android.cp.R.id.imageTextCarousel;
    public static final int loginProgressBar = fortuna.vegas.android.cp.R.id.loginProgressBar;
    public static final int maintenanceImage = fortuna.vegas.android.cp.R.id.maintenanceImage;
    public static final int message = fortuna.vegas.android.cp.R.id.message;
    public static final int messageContent = fortuna.vegas.android.cp.R.id.messageContent;
    public static final int newPassword = fortuna.vegas.android.cp.R.id.newPassword;
    public static final int newPasswordLayout = fortuna.vegas.android.cp.R.id.newPasswordLayout;
    /**
     * The fields are in alphabetical order by name. That keeps a repeated name, which Java rejects
     * within one class, easy to spot before compiling.
     */
    public static final int root = fortuna.vegas.android.cp.R.id.root;
    public static final int rvCarousel = fortuna.vegas.android.cp.R.id.rvCarousel;
    public static final int rvTextCarousel = fortuna.vegas.android.cp.R.id.rvTextCarousel;
    public static final int sportSwitchCheckbox = fortuna.vegas.android.cp.R.id.sportSwitchCheckbox;
    public static final int sportSwitchContent = fortuna.vegas.android.cp.R.id.sportSwitchContent;
    public static final int sportSwitchTitle = fortuna.vegas.android.cp.R.id.sportSwitchTitle;
    public static final int title = fortuna.vegas.android.cp.R.id.title;
    public static final int titleTextCarousel = fortuna.vegas.android.cp.R.id.titleTextCarousel;
    /**
     * These values are not written in this class. The ordering, distinctness and gaps described
     * for the letter constants say nothing about them.
     */
    public static final int txtDescription = fortuna.vegas.android.cp.R.id.txtDescription;
}
