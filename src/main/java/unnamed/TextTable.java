/*
 * Holds the current language's strings as templates, indexed 0 to 358, in blocks of 100 taken from
 * Languages. setLanguage must run before get or format, since the entries stay null until then.
 * getFromLanguage reads another language's raw string without changing the current one.
 */
package unnamed;

public final class TextTable
{
  private static HashTemplate[] entries    = null;
  private static int            languageId = -1;
  
  private TextTable()
  {
    // Private constructor prevents instantiation
  }

  public static void setLanguage(int language)
  {
    TextTable.languageId = language;
    
    String[][] strings = Languages.getStrings(languageId);
    
    // The 359 entries span blocks 0 to 3; for example, entry 284 comes from strings[2][84].
    TextTable.entries = new HashTemplate[359];
    
    for (int i = 0; i < TextTable.entries.length; i++)
    {
      int blockId    = i / 100;
      int localIndex = i % 100;
      
      String entry = strings[blockId][localIndex];
      
      TextTable.entries[i] = new HashTemplate(entry);
    }
  }
  
  public static int getLanguage()
  {
    return languageId;
  }

  public static String[] getLanguageNames()
  {
    return Languages.languageNames;
  }
  
  public static String[] getLanguageCodes()
  {
    return Languages.languageCodes;
  }

  /**
   * Returns the template's text without filling any parameters.
   */
  public static String get(int entryIndex)
  {
    return entries[entryIndex].text;
  }
  
  public static String format(int entryIndex, String[] parameters)
  {
    return entries[entryIndex].fill(parameters);
  }
  
  /**
   * Wraps a single parameter in a one-element array for the template.
   */
  public static String format(int entryIndex, String parameter)
  {
    return entries[entryIndex].fill(new String[] { parameter });
  }
  
  public static String getFromLanguage(int entryIndex, int language)
  {
    String[][] localEntries = Languages.getStrings(language);
    
    // Uses the same block split as setLanguage, but returns the raw string rather than a template.
    return localEntries[entryIndex / 100][entryIndex % 100];
  }
}
