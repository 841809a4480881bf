/*
 * Has two jobs. Instances read a name and connected and online flags from a DataInputStream. The
 * static describeError turns a numeric error code into user text built from TextTable strings.
 * Most known codes join a heading and a body with a blank line between them. Some 2xx codes and
 * the negative ranges also append a line that holds the formatted code number. Unknown codes fall
 * back to that formatted number alone.
 */
package unnamed;

import com.zalvedex.client.GameEngine;
import java.io.DataInputStream;
import java.io.IOException;

public class ErrorInfo
{
  private String name;
  private boolean connected;
  private boolean online;

  public final String
  getName ()
  {
    return name;
  }
  
  public final boolean
  isOnline ()
  {
    return online;
  }

  public final boolean
  isConnected ()
  {
    return connected;
  }
  
  public
  ErrorInfo (DataInputStream in)
    throws IOException
  {
    // Field order must match the stream: a UTF name, then the connected flag, then the online flag.
    name = in.readUTF ();
    connected = in.readBoolean ();
    online = in.readBoolean ();
  }
  
  /**
   * The no-argument constructor leaves name null and both flags false.
   */
  public ErrorInfo ()
  {
  }
  
  /**
   * Returns second unchanged when first is null; otherwise it returns first, a blank line, then
   * second, so "A" and "B" give "A\n\nB".
   */
  private static String
  joinParagraphs (String first, String second)
  {
    if (first == null)
    {
      return second;
    } // if
    else
    {
      return new StringBuffer (first).append ("\n\n").append (second).toString ();
    } // if
  }
  
  public static String
  describeError (int number)
  {
    // general starts with a newline, so appending it puts the formatted code on its own line below
    // the body: code 201 yields entry 250 followed by a newline and format(264, "201").
    String general;
    StringBuffer buffer = new StringBuffer ();
    buffer.append ("\n");
    buffer.append (TextTable.format (264, Integer.toString (number)));
    general = buffer.toString ();
    String info;
    switch (number)
    {
    case 1:
      info = ErrorInfo.joinParagraphs (TextTable.get (293), TextTable.get (234));
      break;
    case 2:
      info = ErrorInfo.joinParagraphs (TextTable.get (300), TextTable.get (235));
      break;
    case 3:
      info = ErrorInfo.joinParagraphs (TextTable.get (318), TextTable.get (236));
      break;
    case 4:
      info = ErrorInfo.joinParagraphs (TextTable.get (294), TextTable.get (237));
      break;
    case 5:
      // The server message is fetched from the current GameEngine connection on every call, so the
      // text for code 5 depends on that connection's state at call time.
      info = ErrorInfo.joinParagraphs (TextTable.get (319), TextTable.format (238, GameEngine.get ().getConnection ().getServerMessage ()));
      break;
    case 7:
      info = ErrorInfo.joinParagraphs (TextTable.get (301), TextTable.get (239));
      break;
    case 8:
      info = ErrorInfo.joinParagraphs (TextTable.get (308), TextTable.get (240));
      break;
    case 9:
      info = ErrorInfo.joinParagraphs (TextTable.get (292), TextTable.get (241));
      break;
    case 101:
      info = ErrorInfo.joinParagraphs (TextTable.get (316), TextTable.get (242));
      break;
    case 102:
      info = ErrorInfo.joinParagraphs (TextTable.get (309), TextTable.get (243));
      break;
    case 103:
      info = ErrorInfo.joinParagraphs (TextTable.get (310), TextTable.get (244));
      break;
    case 104:
      info = ErrorInfo.joinParagraphs (TextTable.get (315), TextTable.get (245));
      break;
    case 105:
      info = ErrorInfo.joinParagraphs (TextTable.get (312), TextTable.get (246));
      break;
    case 106:
      info = ErrorInfo.joinParagraphs (TextTable.get (311), TextTable.get (247));
      break;
    case 112:
      info = ErrorInfo.joinParagraphs (TextTable.get (314), TextTable.get (248));
      break;
    case 113:
      info = ErrorInfo.joinParagraphs (TextTable.get (313), TextTable.get (249));
      break;
    case 201:
      info = ErrorInfo.joinParagraphs (TextTable.get (295), TextTable.get (250) + general);
      break;
    case 202:
      info = ErrorInfo.joinParagraphs (TextTable.get (296), TextTable.get (251) + general);
      break;
    case 203:
      info = ErrorInfo.joinParagraphs (TextTable.get (297), TextTable.get (252) + general);
      break;
    case 204:
      info = ErrorInfo.joinParagraphs (TextTable.get (298), TextTable.get (253) + general);
      break;
    case 209:
      info = ErrorInfo.joinParagraphs (TextTable.get (355), TextTable.get (354) + general);
      break;
    // Codes 301 to 305 return a single body string with no heading, and their table entries are
    // not in code order: 302 uses 256, 304 uses 257 and 305 uses 255.
    case 301:
      info = TextTable.get (254);
      break;
    case 302:
      info = TextTable.get (256);
      break;
    case 303:
      info = TextTable.get (258);
      break;
    case 304:
      info = TextTable.get (257);
      break;
    case 305:
      info = TextTable.get (255);
      break;
    case 601:
      // The values 3 and 16 passed to entry 259, and 7 passed to entry 260 below, are literal
      // constants, not derived from any state.
      info = ErrorInfo.joinParagraphs (TextTable.get (305), TextTable.format (259, new String[] {Integer.toString (3), Integer.toString (16)}));
      break;
    case 602:
      info = ErrorInfo.joinParagraphs (TextTable.get (306), TextTable.format (260, Integer.toString (7)));
      break;
    case 603:
      info = ErrorInfo.joinParagraphs (TextTable.get (303), TextTable.get (261));
      break;
    case 604:
      info = ErrorInfo.joinParagraphs (TextTable.get (304), TextTable.get (262));
      break;
    case 605:
      info = ErrorInfo.joinParagraphs (TextTable.get (302), TextTable.get (263));
      break;
    default:
      // All bounds are exclusive, so -150 takes this branch, while exactly -100, -200, -300 and
      // -400, and the whole span from -400 down to -600, reach the final fallback.
      if (number < -100 && number > -200)
      {
        info = ErrorInfo.joinParagraphs (TextTable.get (317), TextTable.get (265) + general);
      }
      else if (number < -200 && number > -300)
      {
        info = ErrorInfo.joinParagraphs (TextTable.get (299), TextTable.get (266) + general);
      }
      else if (number < -300 && number > -400)
      {
        // The -3xx range gets only a body and the code line, with no heading paragraph.
        info = TextTable.get (267) + general;
      }
      else if (number < -600 && number > -700)
      {
        info = ErrorInfo.joinParagraphs (TextTable.get (307), TextTable.get (268) + general);
      }
      else
      {
        // The fallback has no leading newline and no heading, so codes such as 0, 6 or 999 yield
        // just format(264, number).
        info = TextTable.format (264, Integer.toString (number));
      } // if
      break;
    } // switch
    return info;
  }
}
