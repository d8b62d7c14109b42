/*
 * Asks for the rabbit's name in a one-field form. Confirming hands the text to the canvas, which
 * starts a new game and its timer, and then shows the canvas again; the other command exits.
 */
package rabbit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// 添加一个表单
public class NameForm extends Form implements CommandListener {

    // 文本输入
    private TextField nameField;

    public NameForm() {

        // 初始化父类
        super("取名");

        // 初始化自己
        try {
            this.initForm();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    private void initForm() throws Exception {
        // 初始化界面
        nameField = new TextField("", "", 15, TextField.ANY);
        setCommandListener(this);
        nameField.setLabel("给小兔取个名字");
        nameField.setString("小白");
        addCommand(new Command("确定", Command.OK, 1));
        addCommand(new Command("退出游戏", Command.EXIT, 2));
        append(nameField);
    }

    public void commandAction(Command command, Displayable displayable) {
        // The form adds only an OK and an EXIT command, so anything that is not OK is the exit
        // command.
        if (command.getCommandType() == Command.OK) {
            // 添加回调
            Rabbit.instance.canvas.setRabbitName(nameField.getString());
            // 返回主屏幕
            Display.getDisplay(Rabbit.instance).setCurrent(Rabbit.instance.canvas);
        } else {
            // Quits directly. Unlike the canvas exit command, saveState is not called first.
            Rabbit.quit();
        }
    }
}
