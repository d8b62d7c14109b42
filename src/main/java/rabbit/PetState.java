/*
 * Holds a virtual rabbit's stats and the rules that change them. performAction takes a player's
 * choice and dispatches to drink, eat, treat, idle, play, sleep, wander or work. Each of these
 * changes the shared fields, and all but treat can move the clock through addTime, which rolls
 * over into nextDay. decay drains food and water, or health once status is non-zero. save and load
 * write all sixteen keyed fields to a record store as one record each, using the same key numbers
 * as setValue and getValueText.
 */
package rabbit;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

//状态表示： 0正常，1饿，2渴，3病，9死
public class PetState {

	/**
	 * Time spent within the current day; addTime wraps it once it exceeds (level + 1) * 100.
	 */
	public int ticks;

	/**
	 * Day counter; nextDay raises it, and maxStamina, maxFood and maxWater follow as 100 + level *
	 * 30.
	 */
	public int level;

	public int money;

	public int health = 100;
	public int maxStamina = 100;

	/**
	 * Work refuses once this passes 50; sleep lowers it by fatigueRecovery and floors it at 0.
	 */
	public int fatigue;

	public int happiness;

	public int strength;

	/**
	 * Taken off fatigue on each sleep call, yet added to fatigue by each successful work call.
	 */
	public int fatigueRecovery;

	public int happinessGain;

	public int maxFood = 100;
	public int maxWater = 100;

	public int stamina;

	public int status = 0;
	public String name;

	public int food;

	public int water;

	/**
	 * Remaining eat calls; each work reward that rolls food adds one.
	 */
	public int feedsLeft = 2;
	public int drinksLeft = 2;

	/**
	 * Amount drained by each idle or wander call; sleep and play drain 1 instead.
	 */
	int decayRate = 2;

	/**
	 * Name of the record store; save deletes it and creates it again.
	 */
	final String storeName = "rabbit.db";

	/**
	 * Last action code passed to performAction; starts at 3, the idle code.
	 */
	public int lastAction = 3;

	/**
	 * Parses a saved value back into the field numbered key, and ignores unknown keys. Key 5 also
	 * recomputes the three maxima from level, so a level 2 record sets each of them to 160.
	 */
	void setValue(int key, String value) {
		switch (key) {
		case 1:
			stamina = Integer.parseInt(value);
			break;
		case 2:
			food = Integer.parseInt(value);
			break;
		case 3:
			water = Integer.parseInt(value);
			break;
		case 4:
			ticks = Integer.parseInt(value);
			break;
		case 5:
			level = Integer.parseInt(value);
			maxStamina = 100 + level * 30;
			maxFood = maxStamina;
			maxWater = maxStamina;

			break;
		case 6:
			name = value;
			break;
		case 7:
			status = Integer.parseInt(value);
			break;
		case 8:
			feedsLeft = Integer.parseInt(value);
			break;
		case 9:
			drinksLeft = Integer.parseInt(value);
			break;
		case 10:
			strength = Integer.parseInt(value);
			break;
		case 11:
			happinessGain = Integer.parseInt(value);
			break;
		case 12:
			fatigueRecovery = Integer.parseInt(value);
			break;

		case 13:
			money = Integer.parseInt(value);
			break;
		case 14:
			fatigue = Integer.parseInt(value);
			break;
		case 15:
			happiness = Integer.parseInt(value);
			break;
		case 16:
			health = Integer.parseInt(value);
			break;
		}
	}

	/**
	 * Inverse of setValue and used by save; key 6 returns name unchanged, and unknown keys return
	 * null.
	 */
	String getValueText(int key) {
		switch (key) {
		case 1:
			return String.valueOf(stamina);
		case 2:
			return String.valueOf(food);
		case 3:
			return String.valueOf(water);
		case 4:
			return String.valueOf(ticks);
		case 5:
			return String.valueOf(level);
		case 6:
			return name;
		case 7:
			return String.valueOf(status);
		case 8:
			return String.valueOf(feedsLeft);
		case 9:
			return String.valueOf(drinksLeft);
		case 10:
			return String.valueOf(strength);
		case 11:
			return String.valueOf(happinessGain);
		case 12:
			return String.valueOf(fatigueRecovery);
		case 13:
			return String.valueOf(money);
		case 14:
			return String.valueOf(fatigue);
		case 15:
			return String.valueOf(happiness);
		case 16:
			return String.valueOf(health);

		}

		return null;
	}

	/**
	 * Resets every stat for a first-day rabbit. The three traits are seeded from the current time
	 * and fall in 3..9, since abs(nextInt()) % 7 yields 0..6.
	 */
	public void newGame(String name) {
		stamina = 100;
		this.name = name;
		food = 100;
		long l = Calendar.getInstance().getTime().getTime();
		Random r = new Random(l);
		strength = Math.abs(r.nextInt()) % 7 + 3;
		happinessGain = Math.abs(r.nextInt()) % 7 + 3;
		fatigueRecovery = Math.abs(r.nextInt()) % 7 + 3;

		water = 100;
		money = 0;

		fatigue = 0;
		happiness = 100;
		ticks = 0;
		level = 0;
		health = 100;

		feedsLeft = 2;
		drinksLeft = 2;

		maxStamina = 100;
		maxFood = 100;
		maxWater = 100;

		status = 0;
	}

	/**
	 * Called by addTime when a day rolls over. It rerolls strength, happinessGain and fatigue into
	 * 3..9 and raises the caps, so level 1 gives 130.
	 */
	void nextDay() {
		level++;
		long l = Calendar.getInstance().getTime().getTime();
		Random r = new Random(l);
		strength = Math.abs(r.nextInt()) % 7 + 3;
		happinessGain = Math.abs(r.nextInt()) % 7 + 3;
		fatigue = Math.abs(r.nextInt()) % 7 + 3;

		maxStamina = 100 + level * 30;
		maxFood = maxStamina;
		maxWater = maxStamina;

	}

	/**
	 * Healthy pets lose only food and water. Water is checked after food, so if both run out the
	 * status ends at 2. Any other live status drains health, happiness and fatigue instead.
	 */
	void decay(int amount) {
		switch (status) {
		case 0:
			food -= amount;
			if (food <= 0) {
				food = 0;
				status = 1;
			}

			water -= amount;
			if (water <= 0) {
				water = 0;
				status = 2;
			}
			break;
		case 9:
			return;// i should be dead
		default:
			// Health can reach exactly 0 without death; only a negative value sets status 9.
			health -= amount;
			if (health < 0)
				status = 9;

			// Post-decrement tests the old value, so happiness 0 becomes -1 and is then reset to
			// 0.
			if (happiness-- <= 0)
				happiness = 0;
			// Likewise fatigue 100 becomes 101 and is reset to 100.
			if (fatigue++ >= 100)
				fatigue = 100;

			break;

		}

	}

	/**
	 * Returns true once fatigue reaches 0. Stamina is capped by maxStamina.
	 */
	boolean sleep() {// i want to sleep
		addTime(1);
		fatigue -= fatigueRecovery;
		decay(1);
		stamina += 10;
		if (stamina >= maxStamina)
			stamina = maxStamina;
		if (fatigue <= 0) {
			fatigue = 0;
			return true;
		}
		return false;

	}

	void idle() {// sit about
		decay(decayRate);
		addTime(3);
		stamina += 3;
		if (stamina >= maxStamina)
			stamina = maxStamina;

	}

	void wander() {// walk about
		decay(decayRate);
		addTime(5);
		fatigue++;
		happiness += happinessGain;
		if (happiness >= 100)
			happiness = 100;

	}

	void play() {// play ball
		decay(1);
		fatigue++;
		addTime(2);
		happiness += happinessGain;
		if (happiness >= 100)
			happiness = 100;
	}

	int eat() {// i want to eat
		// The capacity check runs before feedsLeft changes, so a full rabbit keeps its feeds. With
		// maxFood 100, food 95 is refused because 105 exceeds it.
		if (food + 10 > maxFood)
			return 1;// too much food
		// Decrements first: from 0 it drops to -1, is set back to 0, and the call reports none
		// left without eating.
		feedsLeft--;
		if (feedsLeft < 0) {
			feedsLeft = 0;
			return 2; // no more feeds left
		}
		addTime(1);
		food += 10;
		if (status == 1)
			status = 0;
		happiness++;
		if (happiness >= 100)
			happiness = 100;
		return 0;
	}

	/**
	 * Status values not listed here give an empty string.
	 */
	public String getStatusText() {
		String result = "";
		switch (status) {
		case 0:
			result = "身体很健康";
			break;
		case 1:
			result = "1肚子好饿";
			break;
		case 2:
			result = "1好想喝水";
			break;
		case 3:
			result = "1患病中";
			break;
		case 9:
			result = "1和上帝在一起!请重新开始";
			break;

		}
		return result;
	}

	int drink() {// drink water
		// Mirrors eat, using water, drinksLeft and thirst status 2.
		if (water + 10 > maxWater)
			return 1;// too much water
		drinksLeft--;
		if (drinksLeft < 0) {
			drinksLeft = 0;
			return 2; // no more drinks left
		}
		addTime(1);
		water += 10;
		if (status == 2)
			status = 0;
		happiness++;
		if (happiness >= 100)
			happiness = 100;
		return 0;
	}

	void addTime(int amount) {
		ticks += amount;
		// At most one day rolls over per call. At level 0, ticks 98 plus 5 makes 103, so ticks
		// becomes 3 and nextDay runs.
		if (ticks > (level + 1) * 100) {
			ticks -= (level + 1) * 100;
			nextDay();
		}
	}

	/**
	 * Stamina and time are spent even when work is refused. Example: strength 5, fatigue 20 and
	 * happiness 80 earn 100 + 30 = 130. That gives one reward and leaves 30 money.
	 */
	int work() {// i want to work
		stamina -= 10;
		addTime(5);
		if (stamina < 0) {
			stamina = 0;
			return -1;
		}

		if (fatigue > 50) {
			return -2;
		}

		if (happiness < 50) {
			return -3;
		}

		money += ((strength + 5) * 10) - (fatigue - happiness) / 2;
		fatigue += fatigueRecovery;
		// Happiness falls by 10 - happinessGain, which is 1..7 for traits in 3..9.
		happiness -= 10 - happinessGain;
		int foods = 0;
		int waters = 0;
		// Each full 100 money becomes one food-or-water reward, and the remainder stays as money.
		int reward = money / 100;
		money -= reward * 100;
		long l = Calendar.getInstance().getTime().getTime();
		Random r = new Random(l);
		for (int i = 0; i < reward; i++) {// even: food, otherwise water
			// Odd values, negative ones included, leave a non-zero remainder and count as water.
			if (r.nextInt() % 2 == 0) {
				foods++;
				feedsLeft++;
			} else {
				waters++;
				drinksLeft++;
			}

		}
		// Packs the counts as tens and units; performAction splits them again with / 10 and % 10.
		return foods * 10 + waters;

	}

	boolean treat() {// treat my pet
		// Each treatment costs one food and one water and restores 10 health, capped at 100.
		if (health < 100 && food > 0 && water > 0) {
			food--;
			water--;
			health += 10;
			if (health > 100)
				health = 100;
			if (status == 3)
				status = 0;
			return true;
		}
		return false;
	}

	/**
	 * Stores two bytes per char, low byte first, so 'A' becomes {0x41, 0x00}.
	 */
	static byte[] toBytes(String s) {
		int len = s.length();
		byte[] bytes = new byte[len << 1];
		for (int i = 0, k = 0; i < len; i++) {
			char ch = s.charAt(i);
			bytes[k++] = (byte) (ch & 0xFF);
			bytes[k++] = (byte) (ch >> 8);
		}
		return bytes;
	}

	/**
	 * Deleting the store first keeps one record per key, so repeated saves do not pile up
	 * duplicates. Each record is the two-digit key followed by its value text, so key 7 with
	 * status 0 is "070".
	 */
	public void save() {
		RecordStore rs = null;
		try {
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (RecordStoreNotFoundException e) {
			}
			rs = RecordStore.openRecordStore(storeName, true);
			String s;
			byte bs[];
			for (int i = 1; i <= 16; i++) {
				s = i < 10 ? ("0" + i + getValueText(i)) : (i + getValueText(i)
						+ "");
				bs = toBytes(s);
				rs.addRecord(bs, 0, bs.length);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Reverses toBytes; adding 256 undoes Java's signed bytes, so -1 reads as 255.
	 */
	static String fromBytes(byte bytes[]) {
		StringBuffer buffer = new StringBuffer("");
		int i = 0;
		while (i < bytes.length) {
			int first, second;
			first = bytes[i++];
			if (first < 0)
				first += 256;
			second = bytes[i++];
			if (second < 0)
				second += 256;
			buffer.append(((char) (first + (second << 8))));

		}
		return buffer.toString();
	}

	/**
	 * Opening with create set to true makes a missing store look empty, which starts a new game
	 * under a default name.
	 */
	public void load() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			if (rs.getNumRecords() < 1) {
				newGame("流氓兔");
				return;
			} else {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				while (re.hasNextElement()) {
					byte[] data = re.nextRecord();
					String s = fromBytes(data);
					// The first two characters are the key written by save, and the rest is the
					// value.
					setValue(Integer.parseInt(s.substring(0, 2)), s
							.substring(2));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Seeds from the current time, reduces the roll modulo 1000, applies at most one event and
	 * returns its tip or an empty string.
	 */
	public String randomEvent() {
		String tip = "";
		int roll;
		System.gc();
		long l = Calendar.getInstance().getTime().getTime();
		Random r = new Random(l);
		roll = r.nextInt();
		// roll is in -999..999, so only the listed positive values fire. The bonus fires on any
		// multiple of 200, including 0 and negatives. These gains ignore maxFood and maxWater.
		roll %= 1000;

		switch (roll) {
		case 111:
			status = 3;
			tip = "流感袭来，小兔病了";
			break;
		case 11:
			tip = "中大奖得到50根萝卜";
			food += 50;
			break;
		case 345:
			tip = "中大奖得到50瓶水";
			water += 50;
			break;
		case 555:
			status = 3;
			tip = "太热了，热晕了";
			break;
		case 777:
			tip = "得到萝卜和水各25";
			food += 25;
			water += 25;
			break;
		case 920:
			status = 3;
			tip = "连日阴雨，小兔感冒了";
			break;
		default:
			if (roll % 200 == 0) {
				tip = "得到奖励";
				food += 2;
				water += 2;
			}

		}
		return tip;
	}

	/**
	 * Action codes 0..7 select drink, eat, treat, idle, play, sleep, wander and work. Messages for
	 * refused or failed outcomes begin with "1". Idle, wander, unknown codes, and sleep before
	 * fatigue reaches 0 all leave the message empty.
	 */
	public String performAction(int action) {
		String msg = "";
		lastAction = action;
		switch (action) {
		case 0:
			switch (drink()) {
			case 0:
				msg = name + "喝的很快乐";
				break;
			case 1:
				msg = "1喝够了";
				break;
			case 2:
				msg = "1没有东西喝";
				break;

			}
			break;
		case 1:
			switch (eat()) {
			case 0:
				msg = name + "吃的很舒服";
				break;
			case 1:
				msg = "1太饱了";
				break;
			case 2:
				msg = "1没有东西吃";
				break;

			}
			break;
		case 2:
			msg = treat() ? "病总算治好了" : "1没有食物或水来治病";
			break;
		case 3:
			idle();
			break;
		case 4:
			play();
			msg = name + "好开心";
			break;
		case 5:
			if (sleep())
				msg = "1可以起来了";
			break;
		case 6:
			wander();
			break;
		case 7:
			int reward = work();
			// -1 (no stamina) and -2 (fatigue above 50) share the tired message.
			switch (reward) {
			case -1:
			case -2:
				msg = "1" + name + "太累了";
				break;
			case -3:
				msg = "1" + name + "很不开心";
				break;
			case 0:
				msg = name + "工作不努力";
				break;
			default:
				msg = name + ("得到" + (reward / 10) + "根萝卜" + (reward % 10)
						+ "瓶水的奖励");
			}

			break;
		}
		// Any non-zero status replaces the message with the status text, so a hungry rabbit
		// reports hunger even after a successful drink.
		if (status != 0) {
			msg = getStatusText();

		}
		return msg;
	}
}
