/*
 * Shows the pet's actions as an implicit List over the main canvas. A selection either switches
 * the canvas to its status view or passes the chosen index to the canvas as an action. Both a
 * selection and the back command return the display to the canvas.
 */
package rabbit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// 角色的一级行为菜单
public class ActionMenu extends List implements CommandListener {

    //动作表
    static String[] actionNames = new String[]{"喝",
        "吃",
        "治疗",
        "状态",
        "玩耍",
        "睡觉",
        "瞎逛",
        "工作"};

    public ActionMenu() {

        // 初始化父类
        super("动作", List.IMPLICIT, actionNames, null);

        try {
            this.initCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCommands() throws Exception {
        // 初始化命令
        setCommandListener(this);
        addCommand(new Command("返回", Command.BACK, 1));


    }

    /**
     * In an IMPLICIT list, choosing an entry fires the list's select command, whose type is not
     * BACK, so every selection lands in the default branch.
     */
    public void commandAction(Command command, Displayable displayable) {
        // 页面动作
        switch (command.getCommandType()) {
            case Command.BACK:
                // 返回
                Display.getDisplay(Rabbit.instance).setCurrent(Rabbit.instance.canvas);
                break;
            // Index 3 is the status entry, so it switches the canvas to mode 2 instead of reaching
            // setAction, where 3 would mean idle. The other indices are passed on as action codes;
            // for example, 7 animates frames 4 to 5.
            default:

                // 取得当前选中的菜单项
                if (this.getSelectedIndex() == 3) {
                    Rabbit.instance.canvas.mode = 2;
                } else {
                    // 发送行为
                    Rabbit.instance.canvas.setAction(this.getSelectedIndex());
                }
                // 返回
                Display.getDisplay(Rabbit.instance).setCurrent(Rabbit.instance.canvas);
                break;
        }
    }
}
