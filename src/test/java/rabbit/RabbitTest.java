/*
 * Runs the Rabbit MIDlet inside MicroEmulator's Headless host with an in-memory record store, and
 * plays it from the test thread through the same commands, keys and list choices a phone would
 * send. start builds the host once and relaunches the MIDlet before every later test, and shown
 * polls the Display because a screen change lands on the emulator's event thread. newGame stops
 * the canvas timer, so each time step afterwards comes only from ticks calling onTimer, which lets
 * tests count ticks exactly.
 */
package rabbit;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// One test a job of ../shared/JOBS.md, each through the MIDlet as MicroEmulator's Headless host starts it.
public class RabbitTest {

    /**
     * Static because JUnit makes a new instance for every test, while Headless.main must run only
     * once in the JVM.
     */
    static boolean hostStarted;
    RabbitCanvas canvas;
    PetState pet;

    // Starts the MIDlet: the first time through Headless, then as the launcher's Start does.
    @Before
    public void start() throws Exception {
        if (!hostStarted) {
            hostStarted = true;
            // The memory RMS option keeps record stores only in this JVM, so the save test finds
            // none at first.
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "rabbit.Rabbit"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // canvas and pet are taken again in every start, since a relaunch builds a new canvas and
        // pet.
        canvas = (RabbitCanvas) shown(RabbitCanvas.class);
        pet = canvas.pet;
    }

    // setCurrent is served on the emulator's event thread, so the test waits for the screen.
    static Displayable shown(Class<?> type) throws InterruptedException {
        // 100 tries of 20 ms give the event thread about two seconds before the test fails.
        for (int i = 0; i < 100; i++) {
            Displayable current = Display.getDisplay(Rabbit.instance).getCurrent();
            if (type.isInstance(current)) {
                return current;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    // 新游戏, then 确定 with the given name. The test takes the ticks itself, so the timer is stopped.
    void newGame(String name) throws Exception {
        // A new Command with the canvas's label, type and priority stands in for the menu key
        // press.
        canvas.commandAction(new Command("新游戏", Command.ITEM, 30), canvas);
        NameForm form = (NameForm) shown(NameForm.class);
        ((TextField) form.get(0)).setString(name);
        form.commandAction(new Command("确定", Command.OK, 1), form);
        // Confirming the name starts the timer; stopping it keeps the emulator from ticking
        // between the test's own steps.
        assertNotNull(canvas.timer);
        canvas.stopTimer();
        shown(RabbitCanvas.class);
    }

    // Picks an entry of the action menu as the phone does, from the canvas's 动作.
    void choose(int index) throws Exception {
        canvas.commandAction(new Command("动作", Command.BACK, 1), canvas);
        ActionMenu menu = (ActionMenu) shown(ActionMenu.class);
        // An implicit List reports a pick as SELECT_COMMAND after the selection moves, so both
        // steps are done here.
        menu.setSelectedIndex(index, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        shown(RabbitCanvas.class);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            canvas.onTimer();
        }
    }

    void paint() {
        // Painting into an offscreen image of the canvas's size makes any drawing exception fail
        // the test.
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }

    @Test
    public void startShowsTitleWithMenuAndPictures() throws Exception {
        // Mode 0 is the title screen; mode 1 follows a new game and mode 2 is the status screen.
        assertEquals(0, canvas.mode);
        assertNotNull(canvas.titleImage);
        for (int i = 0; i < canvas.frames.length; i++) {
            // The picture's path is the failure message, so a missing file is named.
            assertNotNull(canvas.picPaths[i], canvas.frames[i]);
        }
        // getCommands is not public in the emulator's Displayable, so it is reached through
        // reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        StringBuffer labels = new StringBuffer();
        for (Object command : (Vector<?>) getCommands.invoke(canvas)) {
            labels.append(((Command) command).getLabel()).append(' ');
        }
        // The emulator keeps the Menu in the order of priority.
        assertEquals("动作 读取存档 新游戏 游戏说明 退出游戏 ", labels.toString());
        paint();
        newGame("Bunny");
        paint();
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(2, canvas.mode);
        paint();
    }

    @Test
    public void helpShowsContactAlert() throws Exception {
        canvas.commandAction(new Command("游戏说明", Command.ITEM, 31), canvas);
        Alert alert = (Alert) shown(Alert.class);
        assertEquals("游戏说明", alert.getTitle());
        // The help text must include the contact mail address.
        assertTrue(alert.getString().contains("support@mail.example"));
    }

    @Test
    public void newGameNamesThePetAndExitThereSavesNothing() throws Exception {
        canvas.commandAction(new Command("新游戏", Command.ITEM, 30), canvas);
        NameForm form = (NameForm) shown(NameForm.class);
        TextField field = (TextField) form.get(0);
        assertEquals("取名", form.getTitle());
        assertEquals("给小兔取个名字", field.getLabel());
        assertEquals("小白", field.getString());
        // The field first holds 小白, which newGame replaces with Bunny.
        newGame("Bunny");
        assertEquals(1, canvas.mode);
        assertEquals("Bunny", pet.name);
        // The greeting depends on the hour of the clock, so any of the four endings is accepted.
        assertTrue(canvas.message, canvas.message.matches("我是Bunny(早上好|中午好|下午好|晚上好)"));

        // Exiting from the name form ends the MIDlet and must leave the list of record stores as
        // it was.
        String[] before = RecordStore.listRecordStores();
        canvas.commandAction(new Command("新游戏", Command.ITEM, 30), canvas);
        form = (NameForm) shown(NameForm.class);
        form.commandAction(new Command("退出游戏", Command.EXIT, 2), form);
        assertNull(Rabbit.instance);
        assertArrayEquals(before, RecordStore.listRecordStores());
    }

    @Test
    public void actionMenuOpensOnlyInPlayAndRunsTheChoice() throws Exception {
        canvas.commandAction(new Command("动作", Command.BACK, 1), canvas);
        // Before a game 动作 does nothing; the pause gives the event thread time to show a menu if
        // it wrongly did.
        Thread.sleep(100);
        assertSame(canvas, Display.getDisplay(Rabbit.instance).getCurrent());
        newGame("Bunny");
        canvas.commandAction(new Command("动作", Command.BACK, 1), canvas);
        ActionMenu menu = (ActionMenu) shown(ActionMenu.class);
        // Eight entries, with 工作 last at index 7; choose(4) is play, recorded as lastAction 4.
        assertEquals(8, menu.size());
        assertEquals("工作", menu.getString(7));
        menu.commandAction(new Command("返回", Command.BACK, 1), menu);
        shown(RabbitCanvas.class);
        choose(4);
        assertEquals(4, pet.lastAction);
    }

    @Test
    public void drinkAndEatSpendSuppliesAndRefusalsGoIdle() throws Exception {
        newGame("Bunny");
        // Each drink adds 10 water and uses one of 2 drinks: 50, then 60, then 70, and the third
        // try is refused.
        pet.water = 50;
        choose(0);
        assertEquals("Bunny喝的很快乐", canvas.message);
        assertEquals(60, pet.water);
        assertEquals(1, pet.drinksLeft);
        choose(0);
        choose(0);
        assertEquals("没有东西喝", canvas.message);
        assertEquals(0, pet.drinksLeft);
        assertEquals(70, pet.water);
        // A refusal returns to idle, which is lastAction 3.
        assertEquals(3, pet.lastAction);

        // A new pet is too full to eat, and the refused feed keeps both carrots.
        choose(1);
        assertEquals("太饱了", canvas.message);
        assertEquals(2, pet.feedsLeft);
        assertEquals(3, pet.lastAction);
        pet.food = 50;
        choose(1);
        assertEquals("Bunny吃的很舒服", canvas.message);
        assertEquals(60, pet.food);
        assertEquals(1, pet.feedsLeft);
    }

    @Test
    public void treatHealsAnIllPetOnlyWithFoodAndWater() throws Exception {
        newGame("Bunny");
        // A pet that is not ill is refused.
        choose(2);
        assertEquals("没有食物或水来治病", canvas.message);
        pet.health = 50;
        // Healing status 3 adds 10 health, uses one food and one water, and clears the status to
        // 0.
        pet.status = 3;
        choose(2);
        assertEquals("病总算治好了", canvas.message);
        assertEquals(60, pet.health);
        assertEquals(99, pet.food);
        assertEquals(99, pet.water);
        assertEquals(0, pet.status);
    }

    @Test
    public void statusScreenScrollsAndKeysGoBack() throws Exception {
        newGame("Bunny");
        choose(3);
        assertEquals(2, canvas.mode);
        for (int i = 0; i < 3; i++) {
            canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        }
        // Each DOWN moves 42 pixels, but the third stops at -84, the end of the page.
        assertEquals(-84, canvas.offsetY);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertEquals(-42, canvas.offsetY);
        // The digit keys 8 and 2 together leave the offset where it was.
        canvas.keyPressed('8');
        canvas.keyPressed('2');
        assertEquals(-42, canvas.offsetY);
        // FIRE and KEY_NUM1 leave the status screen, and 5 opens it from play.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(1, canvas.mode);
        canvas.keyPressed('5');
        assertEquals(2, canvas.mode);
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(1, canvas.mode);
    }

    @Test
    public void playShowsJoyWithPlayFrames() throws Exception {
        newGame("Bunny");
        choose(4);
        assertEquals("Bunny好开心", canvas.message);
        // Play shows frames 12 to 17.
        assertEquals(12, canvas.frameStart);
        assertEquals(17, canvas.frameEnd);
    }

    @Test
    public void sleepRepeatsUntilRestedThenWakes() throws Exception {
        newGame("Bunny");
        // Fatigue one above twice the recovery needs a second round of sleep: after 21 ticks 1 is
        // left and the pet still sleeps, and after 21 more it reaches 0 and wakes.
        pet.fatigue = pet.fatigueRecovery * 2 + 1;
        choose(5);
        assertEquals(5, pet.lastAction);
        assertEquals(6, canvas.frameStart);
        assertEquals(7, canvas.frameEnd);
        ticks(21);
        assertEquals(1, pet.fatigue);
        assertEquals(5, pet.lastAction);
        ticks(21);
        assertEquals(0, pet.fatigue);
        assertEquals("可以起来了", canvas.message);
        assertEquals(3, pet.lastAction);
    }

    @Test
    public void walkMovesThePictureAndWalksAgain() throws Exception {
        newGame("Bunny");
        choose(6);
        assertEquals(8, canvas.frameStart);
        assertEquals(11, canvas.frameEnd);
        // The emulator paints too, so the picture is only seen to have left the centre.
        paint();
        // Any position other than the centred one shows that the walk has moved the picture.
        assertNotEquals((canvas.canvasWidth - canvas.frames[8].getWidth()) / 2, canvas.animX);
        int time = pet.ticks;
        // For 60 ticks a walk spends no game time; the 61st adds 5 ticks and walks again, keeping
        // lastAction 6.
        ticks(60);
        assertEquals(time, pet.ticks);
        ticks(1);
        assertEquals(time + 5, pet.ticks);
        assertEquals(6, pet.lastAction);
    }

    @Test
    public void workEarnsRewardsOrIsRefusedWhenTired() throws Exception {
        newGame("Bunny");
        // Strength 5, fatigue 20 and happiness 80 earn 30 money.
        pet.strength = 5;
        pet.fatigue = 20;
        pet.happiness = 80;
        choose(7);
        assertEquals(30, pet.money);
        // A new game gives 2 carrots and 2 bottles, so these 5 are 2 plus 2 plus a reward of one;
        // the message counts only the reward.
        assertEquals(5, pet.feedsLeft + pet.drinksLeft);
        assertEquals("Bunny得到" + (pet.feedsLeft - 2) + "根萝卜" + (pet.drinksLeft - 2) + "瓶水的奖励", canvas.message);

        // Fatigue 60 is too tired to work, and the pet goes idle.
        pet.fatigue = 60;
        choose(7);
        assertEquals("Bunny太累了", canvas.message);
        assertEquals(3, pet.lastAction);
    }

    @Test
    public void timerAdvancesFramesReturnsToIdleTriesEventsAndAges() throws Exception {
        newGame("Bunny");
        pet.water = 50;
        choose(0);
        // The drink loop has two frames, so its index goes 1 and then back to 0.
        ticks(1);
        assertEquals(1, canvas.frameIndex);
        ticks(1);
        assertEquals(0, canvas.frameIndex);
        ticks(4);
        assertTrue(canvas.showMessage);
        // After 11 ticks the drink is over and idle takes frames from 12.
        ticks(5);
        assertEquals(3, pet.lastAction);
        assertEquals(12, canvas.frameStart);

        canvas.showMessage = false;
        // With no message up, 200 ticks pass quietly; the 201st tries an event, resets actionTicks
        // to 0 and shows a message.
        ticks(200);
        assertFalse(canvas.showMessage);
        ticks(1);
        assertEquals(0, canvas.actionTicks);
        assertTrue(canvas.showMessage);

        // From 99 ticks the game time spent on play crosses the day end, so the pet reaches level
        // 1 with 1 tick left and maxFood 130.
        pet.ticks = 99;
        choose(4);
        assertEquals(1, pet.level);
        assertEquals(1, pet.ticks);
        assertEquals(130, pet.maxFood);
    }

    @Test
    public void exitSavesAndLoadBringsTheGameBack() throws Exception {
        assertNull(RecordStore.listRecordStores());
        newGame("Bunny");
        pet.nextDay();
        pet.money = 37;
        pet.feedsLeft = 5;
        // Exiting from the game saves it to the record store and ends the MIDlet.
        canvas.commandAction(new Command("退出游戏", Command.EXIT, 50), canvas);
        assertNull(Rabbit.instance);

        // The second start relaunches the MIDlet in the same host, and the in-memory store is
        // kept.
        start();
        canvas.commandAction(new Command("读取存档", Command.OK, 2), canvas);
        assertEquals(1, canvas.mode);
        assertEquals("Bunny", pet.name);
        assertEquals(1, pet.level);
        assertEquals(37, pet.money);
        assertEquals(5, pet.feedsLeft);
        assertEquals(130, pet.maxFood);
        // Loading starts the timer again, so it is stopped here and after the second load.
        canvas.stopTimer();

        // With the store deleted, loading falls back to the default pet named 流氓兔.
        RecordStore.deleteRecordStore("rabbit.db");
        start();
        canvas.commandAction(new Command("读取存档", Command.OK, 2), canvas);
        assertEquals("流氓兔", pet.name);
        canvas.stopTimer();
    }
}
