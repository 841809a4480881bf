/*
 * Builds, once at class load, a two-level table of four string groups, reached as
 * tables[group][entry].
 */
package unnamed;

final class StringTable {
    private StringTable() {
    }
    
    static final String[][] tables;
    static {
        int index = 0;
        tables = new String[4][];
        tables[index++] = UiLabels.labels;
        tables[index++] = UiTexts.texts;
        tables[index++] = InfoStrings.messages;
        tables[index++] = MessageTexts.entries;
    }
}
