package unnamed;

/**
 * Aggregates the compile-time string tables for each supported language. Index 0 = English (StringTable),
 * index 1 = Polish (LabelTable).
 */
public final class Languages {
    static String[] languageNames = new String[]{"English", "Polski"};
    static String[] languageCodes = new String[]{"en", "pl"};

    private Languages() {}

    /**
     * This returns null for any language ID other than 0 or 1.
     */
    static String[][] getStrings(int languageID) {
        switch (languageID) {
            case 0:
                return StringTable.tables;
            case 1:
                return LabelTable.labels;
            default:
                return null;
        }
    }
}
