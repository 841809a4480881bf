/*
 * Builds, once at class load, a two-level table of four string groups, reached as
 * labels[group][entry].
 */
package unnamed;

final class LabelTable {
    private LabelTable() {
    }
    
    static final String[][] labels;
    static {
        int index = 0;
        labels = new String[4][];
        labels[index++] = Messages.messages;
        labels[index++] = UiStrings.messages;
        labels[index++] = Texts.texts;
        labels[index++] = MessageStrings.messages;
    }
}
