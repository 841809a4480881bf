/*
 * Shows a five-item list for choosing a competition setting and keeps it in step with the stored
 * rival record. The first four items come from the client's category entries and the fifth from
 * its second level entry; the constructor requires them to land at indices 0 to 4 in that order.
 * The selected index is turned into a mode and a rival item. onItemReady preselects the item that
 * matches the record, onReset writes the current choice back between an unlock and a lock, and
 * leave switches to the screen for the chosen mode.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.zalvedex.client.Address;
import com.zalvedex.client.Client;
import com.zalvedex.client.ImageCache;
import com.zalvedex.client.MenuEntry;

public class CompetitionScreen extends OptionListScreen {
   private Sprite iconSprite;
   private Address[] buttons;
   private MenuEntry[] options;

   public CompetitionScreen() {
      super(TextTable.get(201));
      Image image;
      // The icon strip is cut into square frames whose side is a quarter of the image width, so a
      // 64-pixel-wide image gives 16 by 16 frames.
      int frameSize = (image = ImageCache.load("icons")).getWidth() / 4;
      this.iconSprite = new Sprite(image, frameSize, frameSize);
      Client client = Client.getInstance();
      this.buttons = client.getLevels();
      this.options = client.getCategories();
      MenuEntry entry = this.options[0];
      int index;
      // Each item must come back at the index it is added in, 0 to 3 for the categories and 4 for
      // the level entry, and any other index throws Error. The index switches below rely on this
      // order.
      if((index = this.addItem(entry.getLabel(), entry.getHintText(), entry.getValueText(), this.iconSprite, entry.getCols(), entry.getRows())) == 0) {
         entry = this.options[1];
         if((index = this.addItem(entry.getLabel(), entry.getHintText(), entry.getValueText(), this.iconSprite, entry.getCols(), entry.getRows())) == 1) {
            entry = this.options[2];
            if((index = this.addItem(entry.getLabel(), entry.getHintText(), entry.getValueText(), this.iconSprite, entry.getCols(), entry.getRows())) == 2) {
               entry = this.options[3];
               if((index = this.addItem(entry.getLabel(), entry.getHintText(), entry.getValueText(), this.iconSprite, entry.getCols(), entry.getRows())) == 3) {
                  Address level = this.buttons[1];
                  // The level entry's body is passed as both the hint and the value text, and its
                  // offset and length go in the slots where the categories pass columns and rows.
                  if((index = this.addItem(level.getLabel(), level.getBody(), level.getBody(), this.iconSprite, level.getOffset(), level.getLength())) != 4) {
                     throw new Error();
                  }
               } else {
                  throw new Error();
               }
            } else {
               throw new Error();
            }
         } else {
            throw new Error();
         }
      } else {
         throw new Error();
      }
   }

   /**
    * Indices 1 to 3 map to themselves, while index 0, index 4 and any other index give -1.
    */
   protected final int getValueAt(int index) {
      int value = -1;
      switch(index) {
      case 1:
         value = 1;
         break;
      case 2:
         value = 2;
         break;
      case 3:
         value = 3;
      }

      return value;
   }

   /**
    * Mode 1 with rival item 1 to 4 matches indices 0 to 3, and mode 2 matches index 4. Only a
    * matching index is selected, with false passed to selectItem.
    */
   protected final void onItemReady(int index) {
      RivalRecord record = this.game.getStorage();
      boolean matches = false;
      switch(index) {
      case 0:
         if(record.getRivalMode() == 1 && record.getRivalItem() == 1) {
            matches = true;
         }
         break;
      case 1:
         if(record.getRivalMode() == 1 && record.getRivalItem() == 2) {
            matches = true;
         }
         break;
      case 2:
         if(record.getRivalMode() == 1 && record.getRivalItem() == 3) {
            matches = true;
         }
         break;
      case 3:
         if(record.getRivalMode() == 1 && record.getRivalItem() == 4) {
            matches = true;
         }
         break;
      case 4:
         if(record.getRivalMode() == 2) {
            matches = true;
         }
      }

      if(matches) {
         this.selectItem(index, false);
      }

   }

   protected final void onReset() {
      RivalRecord record;
      (record = this.game.getStorage()).unlock(!this.game.isPlaying());
      record.setRivalMode(this.getSelectedMode());
      record.setRivalItem(this.getSelectedRivalItem());
      record.lock();
   }

   protected final void leave() {
      byte mode = this.getSelectedMode();
      this.menu.switchScreen(this.menu.screenForMode(mode), 3);
   }

   /**
    * Indices 0 to 3 give mode 1, index 4 gives mode 2, and any other index gives 0.
    */
   public final byte getSelectedMode() {
      int mode = 0;
      switch(this.itemList.getSelectedIndex()) {
      case 0:
         mode = 1;
         break;
      case 1:
         mode = 1;
         break;
      case 2:
         mode = 1;
         break;
      case 3:
         mode = 1;
         break;
      case 4:
         mode = 2;
         break;
      default:
         break;
      }

      return (byte)mode;
   }

   /**
    * Indices 0 to 3 give rival items 1 to 4, and index 4 gives 0, so choosing mode 2 stores no
    * rival item. This is the reverse of the mapping in onItemReady.
    */
   public final byte getSelectedRivalItem() {
      int type = 0;
      switch(this.itemList.getSelectedIndex()) {
      case 0:
         type = 1;
         break;
      case 1:
         type = 2;
         break;
      case 2:
         type = 3;
         break;
      case 3:
         type = 4;
         break;
      default:
         break;
      }

      return (byte)type;
   }
}
