/*
 * Runs the pet game on one canvas with three modes: 0 is the title screen, 1 is the animated pet
 * with a speech bubble, and 2 is the scrollable status table. Commands lead to a new game through
 * the naming form, to a loaded save, to the action menu or to exit; both new and loaded games end
 * in mode 1 with a repeating timer started. setAction sets the pet's current action, message and
 * frame range. onTimer advances tick counters, swaps actions and steps frames on each call, and
 * paint draws whatever mode and frame those calls left behind.
 */
package rabbit;

import java.util.Calendar;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主程序画布
public class RabbitCanvas extends Canvas implements CommandListener {

    // 模式定义
    public int mode;
    /**
     * Source of every action result, message and status row, as well as the pet's last action,
     * which drives onTimer and paint.
     */
    PetState pet;
    Image titleImage;
    /**
     * setAction picks a contiguous range of these indices for each action, so reordering the
     * entries changes which pictures each action animates.
     */
    final String[] picPaths = {
        "/rabbit/pic/drink1.PNG",   // 0
        "/rabbit/pic/drink2.PNG", 	// 1
        "/rabbit/pic/eat1.PNG", 	// 2
        "/rabbit/pic/eat2.PNG",   	// 3
        "/rabbit/pic/work1.PNG",  	// 4
        "/rabbit/pic/work2.PNG", 	// 5
        "/rabbit/pic/sleep1.PNG", 	// 6
        "/rabbit/pic/sleep2.PNG",  // 7
        "/rabbit/pic/walk1.PNG", 	// 8
        "/rabbit/pic/walk2.PNG",   // 9
        "/rabbit/pic/walk3.PNG", 	// 10
        "/rabbit/pic/walk4.PNG",   // 11
        "/rabbit/pic/piss1.PNG",   // 12
        "/rabbit/pic/piss2.PNG",   // 13
        "/rabbit/pic/piss3.PNG",   // 14
        "/rabbit/pic/piss5.PNG",   // 15
        "/rabbit/pic/piss6.PNG",   // 16
        "/rabbit/pic/piss7.PNG"};  // 17
    /**
     * Parallel to picPaths and filled by loadImages; an entry stays null if loading stopped before
     * it.
     */
    Image[] frames;
    int waterCount;
    int canvasWidth, canvasHeight, fontHeight;
    /**
     * Only offsetY ever changes, in 42 px steps between -84 and 0, through keyPressed while the
     * status screen is shown.
     */
    int offsetX, offsetY;
    //计时器
    Timer timer;
    // 动画帧
    int frameIndex, frameStart, frameEnd;
    /**
     * Counts ticks in the current action; onTimer compares it with per-action limits, and
     * setAction zeroes it.
     */
    int actionTicks;
    String message;

    // 系统参数
    final int happiness;
    /**
     * Decides whether paint draws the message bubble in mode 1.
     */
    boolean showMessage;

    // 动作菜单
    ActionMenu actionMenu;

    // 载入进度
    int loadProgress;
    String title;
    /**
     * Top-left corner of the drawn frame: it drifts while the pet wanders and is otherwise
     * recentred on every paint.
     */
    int animX, animY;

    public RabbitCanvas() {
        this.mode = 0;
        this.pet = new PetState();
        this.frames = new Image[this.picPaths.length];
        this.waterCount = 0;
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        this.fontHeight = Font.getDefaultFont().getHeight();
        this.offsetX = 0;
        this.offsetY = 0;
        // Starts on the single idle frame 12 so that paint has a valid frame before any action has
        // been set.
        this.frameIndex = 12;
        this.frameStart = 12;
        this.frameEnd = 12;
        this.actionTicks = 0;
        this.message = "";
        this.happiness = 10;
        this.showMessage = true;
        this.actionMenu = new ActionMenu();
        this.loadProgress = 0;
        this.title = "";
        this.animX = 0;
        this.animY = 0;
        try {
            this.initUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initUi() throws Exception {
        // 初始化界面
        setCommandListener(this);
        loadImages();
        titleImage = Image.createImage("/rabbit/pic/Title.PNG");
        addCommand(new Command("动作", Command.BACK, 1));
        addCommand(new Command("新游戏", Command.ITEM, 30));
        addCommand(new Command("读取存档", Command.OK, 2));
        addCommand(new Command("游戏说明", Command.ITEM, 31));
        addCommand(new Command("退出游戏", Command.EXIT, 50));
    }

    // 对角色做一个动作
    void setAction(int action) {
        // 随机事件
        if (action == 1111) {
            // Code 1111 asks the pet for a random event. A result of two or more characters is
            // shown as it is, leaving the action and frames untouched; otherwise the call
            // continues as idle (3).
            this.message = this.pet.randomEvent();
            if (this.message.length() >= 2) {
                this.showMessage = true;
                return;
            }
            action = 3;
        }
        // Recorded first so that onTimer follows the new action; it is put back to 3 below if the
        // action is refused.
        this.pet.lastAction = action;

        this.actionTicks = 0;
        if (action != 3) {
            // Most actions start with the bubble hidden, and onTimer's default branch shows it
            // again on tick 6.
            this.message = this.pet.performAction(action);
            this.showMessage = false;
        } else {
            // 3 是空闲
            this.pet.performAction(3);
            // Idle uses the pet's name followed by its status text as the bubble.
            this.message = this.pet.name + this.greeting(false);
            this.showMessage = true;
        }
        // 行为失败,回到空闲
        if (this.message.length() > 1 && this.message.charAt(0) == '1') {
            this.message = this.message.substring(1);
            this.showMessage = true;
            this.pet.lastAction = 3; // 变为屏发呆
            return;
        }
        // Each action maps to an inclusive frame range in picPaths; idle, status and any unlisted
        // code use the single frame 12.
        switch (action) {
            case 0:// 喝
                this.frameStart = 0;
                this.frameEnd = 1;
                break;
            case 1: // 吃
                this.frameStart = 2;
                this.frameEnd = 3;
                break;
            case 4: // 玩耍
                this.frameStart = 12;
                this.frameEnd = 17;
                break;
            case 5: // 睡
                this.frameStart = 6;
                this.frameEnd = 7;
                break;
            case 6: // 瞎逛
                this.frameStart = 8;
                this.frameEnd = 11;
                break;
            case 7: // 工作
                this.frameStart = 4;
                this.frameEnd = 5;
                break;
            default: // 默认动作
                this.frameStart = 12;
                this.frameEnd = 12;
                break;
        }
        // Restarts the animation from the first frame of the new range.
        this.frameIndex = this.frameStart;
    }

    // 载入图片
    void loadImages() {
        try {
            // An image that fails to load ends the loop, so it and every later entry remain null.
            for (int i = 0; i < this.picPaths.length; ++i) {
                this.frames[i] = Image.createImage(this.picPaths[i]);
            }
        } catch (Exception ex) {
            System.out.println("sleep error");
        }
    }

    // 重置角色
    public void setRabbitName(String name) {
        // Called from the naming form. The greeting depends on the clock, and startTimer creates a
        // timer only if none exists yet, so starting over keeps a single timer.
        this.pet.newGame(name);
        this.message = "我是" + this.pet.name + this.greeting(true);
        mode = 1;
        this.showMessage = true;
        // 启动计时器
        this.startTimer();
    }

    // 启动游戏,快速进入游戏
    void startAction(int action) {
        // Skips the naming form: it enters play mode, makes sure the timer runs, then applies the
        // given action code.
        this.mode = 1;
        this.startTimer();
        this.setAction(action);
    }

    String greeting(boolean withTime) {
        String s = "";
        if (withTime) {
            // Hours 0 to 11 give the morning greeting, 12 to 13 noon, 14 to 18 afternoon, and 19
            // to 23 evening; for example, 13:45 has HOUR_OF_DAY 13 and so gets noon.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour <= 11) {
                s = "早上好";
            } else if (hour <= 13) {
                s = "中午好";
            } else if (hour <= 18) {
                s = "下午好";
            } else {
                s = "晚上好";
            }
        } else {
            // Without the time, the pet's status text serves as the greeting.
            s = this.pet.getStatusText();
        }
        return s;
    }

    // 读取存档
    void loadGame() {
        // Same entry into play as setRabbitName, except that the pet's state is read back through
        // PetState.load instead of starting a new game.
        this.pet.load();
        this.message = "我是" + this.pet.name + this.greeting(true);
        this.mode = 1;
        this.showMessage = true;
        // 启动计时器
        this.startTimer();
    }

    public void drawStatusScreen(Graphics g) {
        //绘制背景
        int rows = (this.canvasHeight / 80) + 1;
        int columns = (this.canvasWidth / 101) + 1;
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                g.drawImage(this.titleImage, i * 101, j * 80, Graphics.TOP | Graphics.LEFT);
            }
        }
        // 边框
        g.setColor(0);
        int rowHeight = 14; // 行高
        int rowPadding = 3; // 行边距
        // The double black border is 165 px tall and scrolls with offsetY, so parts of it move off
        // screen when the view is scrolled.
        g.drawRect(offsetX, offsetY, canvasWidth - 2, 165);

        g.drawRect(1 + offsetX, 1 + offsetY, canvasWidth - 3, 164);

        // 虚线
        g.setStrokeStyle(Graphics.DOTTED);
        // Eleven dotted separators sit 6 px below each row start; their x positions ignore
        // offsetX, which stays 0 anyway.
        for (int i = 0; i < 11; i++) {
            g.drawLine(2, offsetY + (i + 1) * rowHeight + 6, canvasWidth - 2,
                    (offsetY + (i + 1) * rowHeight) + 6);
        }
        g.setStrokeStyle(Graphics.SOLID);

        // cursor numbers the rows after the name row, and row n is drawn at offsetY + 14n + 6; for
        // example, health (row 2) is at y 34 when unscrolled.
        int cursor = 1;
        String status = this.pet.getStatusText();
        g.drawString(this.pet.name + "的状态", rowPadding, offsetY + rowPadding
                * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(status, rowPadding, offsetY + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("健康" + this.pet.health, rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("开心" + this.pet.happiness, rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("疲劳" + this.pet.fatigue, rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("饥饿" + this.pet.food + "/" + this.pet.maxFood, rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("干渴" + this.pet.water + "/" + this.pet.maxWater, rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("体力" + this.pet.stamina + "/" + this.pet.maxStamina, rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("年纪" + this.pet.level, rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("萝卜" + this.pet.feedsLeft + "个", rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("水  " + this.pet.drinksLeft + "瓶", rowPadding, offsetY
                + rowHeight * cursor++ + rowPadding * 2, Graphics.TOP | Graphics.LEFT);

    }

    // 刷新储存
    void saveState() {
        this.pet.save();
    }

    // 启动计时器
    void startTimer() {
        // Creates the timer only once, so later calls keep the existing schedule; the task first
        // runs immediately and then every 300 ms at a fixed rate.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(new TickTask(), 0L, 300L);
        }
    }

    // 终止计时器
    void stopTimer() {
        this.timer.cancel();
    }

    // 计时器事件推进
    public void onTimer() {
        switch (this.pet.lastAction) {
            // Idle: on the 201st tick it clears the bubble and tries a random event through
            // setAction(1111), which may fall back to plain idle.
            case 3:
                this.actionTicks++;
                if (this.actionTicks > 200) {
                    this.actionTicks = 0;
                    if (this.showMessage) {
                        this.showMessage = false;
                    }
                    this.setAction(1111);
                }
                break;
            // Sleep is re-checked on every 21st tick: if the last message is longer than two
            // characters the pet goes idle, otherwise sleep is performed again.
            case 5: // 睡觉
                this.actionTicks++;
                if (this.actionTicks > 20) {
                    this.actionTicks = 0;
                    if (this.message.length() > 2) {
                        this.setAction(3);
                    } else {
                        this.setAction(5);
                    }
                }
                break;
            // Wandering keeps its frames and message; every 61st tick it only re-runs
            // performAction(6) on the pet.
            case 6: // 瞎逛
                this.actionTicks++;
                if (this.actionTicks > 60) {
                    this.actionTicks = 0;
                    this.pet.performAction(this.pet.lastAction);
                }
                break;
            // Actions other than idle, sleep and wander show their bubble on tick 6 and return to
            // idle on tick 11.
            default:
                this.actionTicks++;
                if (this.actionTicks > 10) {
                    this.actionTicks = 0;
                    this.setAction(3);
                } else if (this.actionTicks == 6) {
                    this.showMessage = true;
                }
                break;
        }
        // 取下一帧
        if (this.frameIndex >= this.frameEnd) {
            this.frameIndex = this.frameStart;
        } else {
            ++this.frameIndex;
        }
        this.repaint();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Commands are told apart by type. BACK is the action-menu command and works only in mode
        // 1. The two ITEM commands are split by priority: 30 is new game and 31 is help.
        switch (command.getCommandType()) {
            case Command.BACK:
                if (this.mode == 1) {
                    Display.getDisplay(Rabbit.instance).setCurrent(this.actionMenu);
                }
                break;
            case Command.OK:
                this.loadGame();
                break;
            case Command.ITEM:
                if (command.getPriority() == 30) {
                    NameForm form = new NameForm();
                    Display.getDisplay(Rabbit.instance).setCurrent(form);
                } else {
                    Alert alert = new Alert("游戏说明");
                    alert.setString("good luck! 下一版本即将推出 \n请联系：\nsupport@mail.example");
                    Display.getDisplay(Rabbit.instance).setCurrent(alert);
                }
                break;
            case Command.EXIT:
                // The pet is saved before quitting.
                this.saveState();
                Rabbit.quit();
                break;
        }
    }

    void drawLoading(Graphics g) {
        g.setColor(0);
        g.drawString("Loading", 2, 20, Graphics.TOP | Graphics.LEFT);
        g.drawRect(0, 30, 100, 20);
        g.setColor(0xFF0000);
        // loadProgress is expected to be 0..10, mapped onto the 100 px bar. For example, 4 fills 40 px
        // and prints "40%".
        g.fillRect(0, 30, this.loadProgress * 10, 20);
        g.setColor(0);
        g.drawString(this.loadProgress * 10 + "%", 20, 31,
                Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        // A key's game action takes precedence; keys without one fall back to their raw code, so
        // the digits 2, 5 and 8 also act as up, fire and down.
        int gameAction = this.getGameAction(keyCode);
        int key = -1;
        if (gameAction > 0) {
            key = gameAction;
        } else {
            key = keyCode;
        }
        switch (key) {
            case Canvas.DOWN:
            case '8':
                // Scrolls the status screen by 42 px, three 14 px rows per step, between offsets 0
                // and -84.
                if (this.mode == 2 && this.offsetY > -84) {
                    this.offsetY -= 42;
                }
                break;
            case Canvas.FIRE:
            case '5':
                // Fire toggles: from any mode other than status it opens status, and from status
                // it goes to mode 1.
                if (this.mode != 2) {
                    this.mode = 2;
                } else {
                    this.mode = 1;
                }
                break;
            case Canvas.UP:
            case '2':
                if (this.mode == 2 && this.offsetY < 0) {
                    this.offsetY += 42;
                }
                break;
            default:
                // Any other key leaves the status screen.
                if (this.mode == 2) {
                    this.mode = 1;
                }
        }
        this.repaint();
    }

    // 绘制文字
    void drawMessage(Graphics g, String message) {
        // Wraps the message every 7 characters, drawing line n (counting from 1) at y = 13n + 11
        // as a black copy under a yellow one shifted 1 px left and up; a 10-character message
        // gives 7 characters at y 24 and 3 at y 37.
        int wordCount = 0, lineCount = 0;
        String buffer = "";
        for (int i = 0; i < message.length(); i++) {
            buffer += message.charAt(i);
            wordCount++;
            if (wordCount >= 7) {
                lineCount++;
                wordCount = 0;
                int y = lineCount * 13 + 11;
                g.setColor(0);
                g.drawString(buffer, 8, y, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFFFF00);
                g.drawString(buffer, 7, y - 1, Graphics.TOP | Graphics.LEFT);
                buffer = "";
            }
        }
        // Draws the leftover characters on the next line; an empty message draws nothing at all.
        if (wordCount > 0) {
            int y = (lineCount + 1) * 13 + 11;
            g.setColor(0);
            g.drawString(buffer, 8, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFF00);
            g.drawString(buffer, 7, y - 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void paint(Graphics g) {
        switch (this.mode) {
            case 0:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
                // Centres the title image, assumed to be 101 by 80 px as in drawStatusScreen.
                g.drawImage(this.titleImage, (this.canvasWidth - 101) / 2, (this.canvasHeight - 80) / 2,
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(this.title, 2, 20, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.setColor(0x00FF00);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                // 图片位置偏移
                if (this.pet.lastAction == 6) {
                    this.animX += 5;
                    if (this.animX > this.canvasWidth) {
                        this.animX = 0;
                    }
                    this.animY += 5;
                    if (this.animY > this.canvasHeight) {
                        this.animY = 0;
                    }
                } else {
                    // Otherwise the frame is centred using the first frame of the range, so every
                    // frame of an action is drawn at the same place.
                    this.animX = (this.canvasWidth - this.frames[this.frameStart].getWidth()) / 2;
                    this.animY = (this.canvasHeight - this.frames[this.frameStart].getHeight()) / 2;
                }
                g.drawImage(this.frames[this.frameIndex], this.animX, this.animY,
                        Graphics.TOP | Graphics.LEFT);
                // 显示泡泡
                if (this.showMessage) {
                    drawMessage(g, this.message);
                }
                break;
            case 2:
                drawStatusScreen(g);
                break;
        }
    }
}
