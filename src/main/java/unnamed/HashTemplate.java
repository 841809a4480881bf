/*
 * Holds a text with '#' placeholders, split once at construction into the literal pieces between
 * them; fill interleaves those pieces with caller values, and text keeps the source with every '#'
 * removed for calls that pass no values.
 */
package unnamed;

import java.util.Vector;

final class HashTemplate {
    /**
     * Package-visible; returned by fill when it gets no values.
     */
    String text;
    private String[] parts = null;
    private int hashCount;

    public HashTemplate(String source) {
        this.parse(source);
    }

    // splits the source at every '#' into the literal parts placed around the fill-in values
    private void parse(String source) {
        if (source != null && source != "") {
            this.hashCount = 0;
            Vector pieces = null;
            int start = 0;
            int hashIndex;

            while((hashIndex = source.indexOf('#', start)) != -1) {
                if (pieces == null) {
                    pieces = new Vector(5);
                }

                pieces.addElement(source.substring(start, hashIndex));
                start = hashIndex + 1;
                ++this.hashCount;
            }

            // No '#': parts stays null and text is the source unchanged.
            if (this.hashCount == 0) {
                this.parts = null;
                this.text = source;
            } else {
                // Text after the last '#' becomes a final piece; a trailing '#' adds none, so
                // "Score # of #" gives pieces "Score " and " of ".
                if (start < source.length()) {
                    pieces.addElement(source.substring(start));
                }

                if (this.parts == null) {
                    this.parts = new String[pieces.size()];
                }

                for(int i = 0; i < this.parts.length; ++i) {
                    this.parts[i] = (String)pieces.elementAt(i);
                }

                StringBuffer buffer = new StringBuffer(source.length());

                for(int i = 0; i < this.parts.length; ++i) {
                    buffer.append(this.parts[i]);
                }

                this.text = buffer.toString();
            }
        } else {
            this.parts = null;
            // A null source leaves text empty rather than null.
            this.text = source == null ? "" : source;
        }
    }

    /**
     * Alternates piece i then value i, so pieces "Win " and "!" with values {"3"} give "Win 3!";
     * surplus pieces or values are appended in order. Without any '#', the values are simply
     * concatenated and the template text is not used.
     */
    public final String fill(String[] values) {
        if (values != null && values.length != 0) {
            StringBuffer buffer = new StringBuffer(256);
            if (this.parts != null) {
                int max = Math.max(this.parts.length, values.length);

                for(int i = 0; i < max; ++i) {
                    if (i < this.parts.length) {
                        buffer.append(this.parts[i]);
                    }

                    if (i < values.length) {
                        buffer.append(values[i]);
                    }
                }
            } else {
                for(int i = 0; i < values.length; ++i) {
                    buffer.append(values[i]);
                }
            }

            return buffer.toString();
        } else {
            return this.text;
        }
    }
}
