/*
 * A runtime @ConfigProperty instance built from constructor arguments, for code that needs the
 * annotation as an object; name and defaultValue come back as given, null included, and
 * AnnotationLiteral bases equals and hashCode on them.
 */
package org.eclipse.microprofile.config.inject;

import jakarta.enterprise.util.AnnotationLiteral;

public class ConfigProperty_ArcAnnotationLiteral extends AnnotationLiteral<ConfigProperty> implements ConfigProperty {

    private final String name;

    private final String defaultValue;

    public ConfigProperty_ArcAnnotationLiteral(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String name() {
        return name;
    }

    public String defaultValue() {
        return defaultValue;
    }
}
