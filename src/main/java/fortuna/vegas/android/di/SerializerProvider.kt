/*
 * Creates a SimpleXml Persister whose AnnotationStrategy honours @Convert annotations on mapped
 * classes.
 */
package fortuna.vegas.android.di

import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

internal val SerializerProvider: () -> Persister = {
    Persister(AnnotationStrategy())
}
