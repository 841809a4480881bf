/*
 * Wraps a MIDP TextBox with OK and Cancel commands and exposes it as the screen's Displayable.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputScreen extends Screen {
    protected TextBox textBox = null;
    protected Command cancelCommand = null;
    protected Command okCommand = null;

    // 构造函数
    public TextInputScreen() {
        super();

        // 创建OK按钮命令
        this.okCommand = new Command(TextTable.get(0), 4, 1);
        // 创建Cancel按钮命令
        this.cancelCommand = new Command(TextTable.get(3), 2, 2);

        // 创建TextBox输入框
        this.textBox = new TextBox("", "", 1, 0);

        // 将OK按钮命令添加到TextBox中
        this.textBox.addCommand(this.okCommand);
        // 将Cancel按钮命令添加到TextBox中
        this.textBox.addCommand(this.cancelCommand);
    }

    // 获取Displayable实例
    public final Displayable getDisplayable() {
        return this.textBox;
    }

}
