/*
 * Items expose one qualified name string, and the nested helper turns a collection of items into
 * an array of those names.
 */
package app.config3;

import java.util.Collection;

/**
 * Interface that represents configurable item
 *
 */
public interface ConfigItem {
    String qualifiedName();

    class ConfigItemNames {
        public static String[] toStringArray(Collection<? extends ConfigItem> configItems) {
            String[] pollerKeyArray = new String[configItems.size()];

            int counter = 0;
            // Names follow the collection's iteration order, and an empty collection gives an
            // empty array.
            for (ConfigItem entry : configItems) {
                pollerKeyArray[counter] = entry.qualifiedName();
                counter++;
            }

            return pollerKeyArray;
        }
    }
}
