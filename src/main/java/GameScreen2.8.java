import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameScreen2
    implements GameConstants
{
	/**
	 * Draws the three-tab screen on a 176x208 canvas: tab 0 shows rank rows with best scores, tab
	 * 1 shows gems and item slots, and tab 2 shows potions.
	 */
	private static void drawScreen(Graphics g)
    {
        Draw.fillRect(g, 0xccaf75, 0, 0, 176, 208);
        g.setClip(0, 0, 176, 208);
        g.setColor(0x201005);
        g.fillRect(0, g.getFont().getHeight() * 5 + 5 * 5 + 40, 176, 100);
        g.setColor(0x705743);
        g.getFont().stringWidth(GameData.tabNames[tab]);
        // (5 - 15) raises the tab highlight by 10 pixels so it sits behind the tab labels drawn at
        // the same offset.
        g.fillRect(tab * 176 / 3 + 5, g.getFont().getHeight() + 5 + (5 - 15), g.getFont().stringWidth(GameData.tabNames[tab]), g.getFont().getHeight());
        for(int i = 0; i < 3; i++)
        {
            if(i == tab)
                g.setColor(0);
            else
                g.setColor(0x785c37);
            g.drawString(GameData.tabNames[i], 5 + i * 176 / 3, (g.getFont().getHeight() + 5) + 5 - 15, 0);
        }

        if(tab == 0 && mode != 0)
        {
            g.setColor(0x705645);
            g.fillRect(35, 35 + scoreCursor * (g.getFont().getHeight() + 5), 176, g.getFont().getHeight());
        }
        if(tab == 0)
        {
        	int col=0;
            // Rows drawn stop at unlockedRowCount(); the highlight bar above uses scoreCursor
            // without checking that limit.
            for(int i = 0; i < unlockedRowCount(); i++)
            {
                if(i == scoreCursor && mode != 0)
                    g.setColor(0xffffff);
                else
                    g.setColor(0x705645);
                g.setClip(0, 0, 176, 208);
                // The inline table maps row i to rank name i, so i must stay below 5.
                g.drawString(GameData.rankNames[(new int[] {
                    0, 1, 2, 3, 4
                })[i]], 50, 35 + i * (g.getFont().getHeight() + 5), 0);
                Draw.drawRegion(g, Images.sprites[GameScreen.rankIconImage], 20, 35 + i * (g.getFont().getHeight() + 5), col + 15 * GameConstants.rankIconFrames[i], 0, 15, 15);
            }

            g.setClip(0, 0, 176, 208);
            // Rows past the unlocked count show "---"; unlocked rows that hold -1 draw nothing.
            for(int i = 0; i < bestScores.length; i++)
                if(i < unlockedRowCount())
                {
                    if(bestScores[i] != -1)
                    {
                        if(mode != 5)
                        {
                            g.setColor(0xa74e14);
                            g.drawString((new StringBuffer()).append(bestScores[i]).toString(), 136, 35 + i * (g.getFont().getHeight() + 5), 0);
                        } else
                        if(mode == 5)
                            if(i == scoreCursor)
                            {
                                g.setColor(0xffffff);
                                g.drawString((new StringBuffer()).append(bestScores[i]).toString(), 136, 35 + i * (g.getFont().getHeight() + 5), 0);
                            } else
                            {
                                g.setColor(0xa74e14);
                                g.drawString((new StringBuffer()).append(bestScores[i]).toString(), 136, 35 + i * (g.getFont().getHeight() + 5), 0);
                            }
                    }
                } else
                {
                    g.setColor(0xa74e14);
                    g.drawString("---", 136, 35 + i * (g.getFont().getHeight() + 5), 0);
                }

            if(mode == 5)
            {
                // blinkTimer cycles 0..10 while mode is 5 and is never read in this method.
                blinkTimer++;
                if(blinkTimer > 10)
                    blinkTimer = 0;
            }
        }
        if(tab == 1)
        {
            for(int i = 0; i < 5; i++)
                g.drawRect(20 + i * 20, 35, 15, 15);

            // levelStats[8] is the number of filled boxes; values above 5 draw past the five
            // outlines.
            for(int i = 0; i < levelStats[8]; i++)
                g.fillRect(20 + i * 20, 35, 15, 15);

            // Sprite x-offsets into the gem sheet, indexed by gem type 0..6; a stored type outside
            // that range throws.
            int col[] = {
                48, 64, 32, 0, 80, 16, 96
            };
            g.setClip(0, 0, 176, 208);
            // bagItems holds pairs (gem type, star count); a count of n draws n+1 stars, moving 7
            // pixels left each time.
            for(int i = 0; i < bagItems.length; i += 2)
                if(bagItems[i] != -1)
                {
                    Draw.drawRegion(g, Images.sprites[GameScreen.gemImage], 20 + (i / 2) * 20, 35, col[bagItems[i]], 0, 16, 15);
                    for(int j = 0; j <= bagItems[i + 1]; j++)
                        Draw.drawRegion(g, Images.sprites[GameScreen.starImage], (20 + (i / 2) * 20 + 16) - (j * 7), 35 + 15, 0, 0, 7, 6);

                }

            int x;
            // Shows at most 12 shorts, which is six (type, stars) pairs starting at slotScroll,
            // clamped to the array end.
            for(int i = slotScroll; i < (slotScroll + 12 <= itemSlots.length ? slotScroll + 12 : itemSlots.length); i += 2)
            {
                // i steps by 2, so i%4 alternates between 0 and 2, placing pairs in a left column
                // (x=1) and a right column (x=90); (i-slotScroll)/4 gives the row, assuming
                // slotScroll is a multiple of 4.
                if(i % 4 == 0)
                    x = 1;
                else
                    x = 90;
                g.setClip(0, 0, 176, 208);
                g.setColor(0);
                if(itemSlots[i] != -1)
                {
                    g.setColor(0xa74e14);
                    // selectedSlot counts pairs, so shifting it left by 1 turns it into the index
                    // of that pair's first short.
                    if(mode != 0 && (selectedSlot << 1) == i)
                    {
                        if(mode != 0)
                        {
                            g.setColor(0x6c6b31);
                            g.fillRect(x + 20, 35 + 20 + (i - slotScroll) / 4 * 20 + 1, g.getFont().stringWidth((new StringBuffer(String.valueOf(GameData.gemNames[itemSlots[i]]))).append("ng\u1ecdc th\u1ea1ch").toString()), 18);
                        }
                        g.setColor(0xa74e14);
                        g.drawString((new StringBuffer(String.valueOf(GameData.gemNames[itemSlots[i]]))).append("ng\u1ecdc th\u1ea1ch").toString(), x + 20, 35 + 20 + (i - slotScroll) / 4 * 20 + 2, 0);
                    } else
                    {
                        g.setColor(0xa74e14);
                        g.drawString((new StringBuffer(String.valueOf(GameData.gemNames[itemSlots[i]]))).append("ng\u1ecdc th\u1ea1ch").toString(), x + 20, 35 + 20 + (i - slotScroll) / 4 * 20 + 2, 0);
                    }
                    g.setColor(0);
                    g.fillRect(x, 35 + 20 + (i - slotScroll) / 4 * 20, 20, 18);
                    Draw.drawRegion(g, Images.sprites[GameScreen.gemImage], x + 2, 35 + 20 + (i - slotScroll) / 4 * 20 + 2, col[itemSlots[i]], 0, 16, 15);
                    for(int j = 0; j <= itemSlots[i + 1]; j++)
                        Draw.drawRegion(g, Images.sprites[GameScreen.starImage], (x - 2 + 16) - (j * 7), 35 + 20 + (i - slotScroll) / 4 * 20 + 15, 0, 0, 7, 6);

                }
                if(mode == 3)
                {
                    // Increments then wraps to 0..3, so the bounce moves the marker by 0 to 3
                    // pixels.
                    animFrame2 = ++animFrame2 % 4;
                    if(animFrame2 > 4)
                        animFrame2 = 0;
                    g.setClip(0, 0, 176, 208);
                    g.setColor(0xff0000);
                    g.fillTriangle(28 + bagCursor * 20, 40 + animFrame2, 22 + bagCursor * 20, 55 + animFrame2, 34 + bagCursor * 20, 55 + animFrame2);
                }
            }

        }
        if(tab == 2)
        {
            // keyMap holds pairs (potion type, count); the type picks both the name and one of
            // these four sprites, so it must be 0..3.
            int imgId[] = {
                GameScreen.potionImage1, GameScreen.potionImage2, GameScreen.potionImage3, GameScreen.potionImage4
            };
            g.setFont(GameConstants.menuFont);
            if(mode == 4)
            {
                g.setColor(0x393430);
                g.fillRect(5, 50 + potionCursor * rowHeight - 15, 166, g.getFont().getHeight());
            }
            int color = 0x61431f;
            for(int i = 0; i < 4; i++)
            {
                if(mode == 4 && potionCursor == i)
                {
                    if(mode == 4)
                        color = 0xff431f;
                } else
                {
                    color = 0x61431f;
                }
                g.setClip(0, 0, 176, 208);
                g.setColor(color);
                g.drawString(GameData.potionNames[keyMap[i << 1]], 40, 35 + i * rowHeight, 0);
                g.drawString((new StringBuffer()).append(keyMap[(i << 1) + 1]).toString(), 146, 35 + i * rowHeight, 0);
                Draw.drawRegion(g, Images.sprites[imgId[keyMap[i << 1]]], 20, 35 + i * rowHeight, 0, 0, 15, 21);
            }

            g.setClip(0, 0, 176, 208);
            // Cursor value 4 is the auto-use line below the four potion rows.
            if(potionCursor == 4 && mode == 4)
                color = 0xff431f;
            else
                color = 0x61431f;
            g.setColor(color);
            // Centred at x=88 (anchor 17), which is half the 176-pixel width.
            g.drawString((new StringBuffer("\u00cdt h\u01a1n<")).append(bonusStep).append("%").append(">").append("t\u1ef1 \u0111\u1ed9ng s\u1eed d\u1ee5ng").toString(), 88, 35 + 4 * rowHeight, 17);
            g.setClip(0, 0, 176, 208);
        }
        if(dialogOpen)
        {
            Draw.drawFrame(g, 8, 44, 160, 120, 2, 0, 0x222233, 0x333333);
            GameScreen.dialog.paint(g, 1);
        }
        g.setColor(0xffffff);
        g.setFont(GameConstants.menuFont);
        g.drawString("trở về", 176 - g.getFont().stringWidth("trở về"), 208 - rowHeight, 0);
        // The HUD is resized on every repaint before it is painted below the rank rows.
        hud.setSize(174, 58);
        hud.paint(g, 2, 42 + 5 * (g.getFont().getHeight() + 5));
    }

    /**
     * Field order and widths here must match load() exactly; adding, removing or reordering a
     * write shifts every later field and corrupts older saves.
     */
    public static void save()
    {
        try
        {
        	 // Opens or creates the store; the whole game state always goes into record 1 as a
        	 // single blob.
        	 recordStore = RecordStore.openRecordStore("DataBase", true, 1, false);
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bas);
                 for(int i = 0; i < tileMap.length; i++)
                    for(int b = 0; b < tileMap[i].length; b++)
                        for(int c = 0; c < tileMap[i][b].length; c++)
                            dos.writeByte(tileMap[i][b][c]);

                for(int i = 0; i < actorManager.k.length; i++)
                    dos.writeInt(actorManager.k[i]);

                for(int i = 0; i < levelStats.length; i++)
                    dos.writeShort(levelStats[i]);

                for(int i = 0; i < flags.length; i++)
                    dos.writeByte(flags[i]);

                for(int i = 0; i < unlocked.length; i++)
                    dos.writeBoolean(unlocked[i]);

                for(int i = 0; i < bagItems.length; i++)
                    dos.writeShort(bagItems[i]);

                for(int i = 0; i < itemSlots.length; i++)
                    dos.writeShort(itemSlots[i]);

                for(int i = 0; i < keyMap.length; i++)
                    dos.writeShort(keyMap[i]);

                for(int i = 0; i < GameState.player.itemCounts.length; i++)
                    dos.writeShort(GameState.player.itemCounts[i]);

                dos.writeInt(GameState.player.experience);
                dos.writeInt(GameState.player.money);
                for(int i = 0; i < levelProgress.length; i++)
                    dos.writeShort(levelProgress[i]);

                // writeUTF stores a 2-byte length before the text, so these rows take a variable
                // amount of space in the record.
                for(int i = 0; i < GameScreen.scoreRows.length; i++)
                    dos.writeUTF(GameScreen.scoreRows[i]);

                for(int i = 0; i < GameScreen.scores.length; i++)
                    dos.writeByte(GameScreen.scores[i]);

                // bestScores are written as bytes, so each value is kept only in its low 8 bits;
                // -1 survives and marks an empty row.
                for(int i = 0; i < bestScores.length; i++)
                    dos.writeByte(bestScores[i]);

                for(int i = 0; i < cacheBytes.length; i++)
                    dos.writeByte(cacheBytes[i]);

                // Only the last element of each innermost cellValues array is persisted; the other
                // elements are not written.
                for(int i = 0; i < cellValues.length; i++)
                    for(int b = 0; b < cellValues[i].length; b++)
                        dos.writeInt(cellValues[i][b][cellValues[i][b].length - 1]);

                 dos.writeShort(bonusTime);
                dos.writeInt(bonusLevels);
                dos.writeInt(powerMeter);
                // The player's position and facing are copied into these statics first so that
                // load() restores them into the same fields.
                coinCount = GameState.player.posX;
                imgUiFrame = GameState.player.posY;
                imgUiSlot = GameState.player.facing;
                // Only the position copies are saved here; posX, posY and facing are not written
                // directly.
                dos.writeInt(coinCount);
                dos.writeInt(imgUiFrame);
                dos.writeByte(imgUiSlot);
                dos.writeShort(speed);
                dos.writeShort(gold);
                dos.writeByte(GameState.player.level);
                dos.writeShort(gemIndex);
                dos.writeBoolean(canMoveLeft);
                dos.writeBoolean(bonusDisabled);
                dos.writeByte(difficulty);
                dos.writeBoolean(isInvincible);
                 dos.writeBoolean(canMoveDown);
                dos.writeBoolean(collected);
                dos.writeBoolean(bonus2Disabled);
                dos.writeBoolean(busy2);
                 dos.writeLong(playTime);
                dos.writeLong(frameNanos);
                dos.writeByte(lastSlot2);
                dos.writeShort(energy);
                dos.writeBoolean(firstRun);
                dos.writeShort(attackPower2);
                dos.writeShort(cooldown);
                dos.writeShort(agility);
                dos.writeShort(imgRedGem);
                dos.writeShort(dialogCode);
                dos.writeShort(cursorStep);
                dos.writeByte(bonusStep);
                dos.writeBoolean(hasItem);
                dos.writeInt(lastPicked);
                dos.writeInt(bestScore);
                dos.writeInt(attackStat);
                dos.writeInt(defenseStat);
                dos.writeInt(bonusTier);
                dos.writeInt(elapsed);
                dos.close();
                byte b[] = bas.toByteArray();
                bas.close();
                // setRecord needs record 1 to exist, so an empty store first gets a placeholder
                // record, which becomes id 1.
                if(recordStore.getNumRecords() == 0)
                    recordStore.addRecord(null, 0, 0);
                recordStore.setRecord(1, b, 0, b.length);
                recordStore.closeRecordStore();


		} catch (Exception e)
		{
			System.out.println("Creat the store error");
			e.printStackTrace();
		}
    }

    /**
     * Reads fields in the same order and widths that save() writes them; any change to one must be
     * mirrored in the other.
     */
    public static void load() {
        int stage=0;
		try
		{
			// The store is not created here, so a missing store throws and is only logged; all
			// state stays as it was.
			recordStore = RecordStore.openRecordStore("DataBase", false, 1, false);
			if(recordStore.getNumRecords() > 0)
			{

				byte[] buffer = recordStore.getRecord(1);
                // stage records progress for the log line in the catch: 0 means the open or read
                // failed, 1 means decoding failed partway, 2 means it finished.
                stage=1;
                if(buffer!=null){

					ByteArrayInputStream bas = new ByteArrayInputStream(buffer);
				    DataInputStream dis = new DataInputStream(bas);

				    // Every array must already be allocated at the length used when the save was
				    // made; a shorter record throws EOFException, leaving the fields read so far
				    // overwritten.
				    for(int i=0; i<tileMap.length; i++)
	                    for(int b=0; b<tileMap[i].length; b++)
	                        for(int c=0; c<tileMap[i][b].length; c++)
	                            tileMap[i][b][c] = dis.readByte();
	                for(int i=0; i<actorManager.k.length; i++)
	                    actorManager.k[i] = dis.readInt();

	                for(int i=0; i<levelStats.length; i++)
	                    levelStats[i] = dis.readShort();

	                for(int i=0; i<flags.length; i++)
	                    flags[i] = dis.readByte();

	                for(int i=0; i<unlocked.length; i++)
	                    unlocked[i] = dis.readBoolean();

	                for(int i=0; i<bagItems.length; i++)
	                    bagItems[i] = dis.readShort();

	                for(int i=0; i<itemSlots.length; i++)
	                    itemSlots[i] = dis.readShort();

	                for(int i=0; i<keyMap.length; i++)
	                    keyMap[i] = dis.readShort();

	                for(int i=0; i<GameState.player.itemCounts.length; i++)
	                    GameState.player.itemCounts[i] = dis.readShort();


	                GameState.player.experience = dis.readInt();
	                GameState.player.money = dis.readInt();
	                for(int i=0; i<levelProgress.length; i++)
	                    levelProgress[i] = dis.readShort();

	                for(int i=0; i<GameScreen.scoreRows.length; i++)
	                    GameScreen.scoreRows[i] = dis.readUTF();

	                for(int i=0; i<GameScreen.scores.length; i++)
	                    GameScreen.scores[i] = dis.readByte();

	                for(int i=0; i<bestScores.length; i++)
	                    bestScores[i] = dis.readByte();

	                for(int i=0; i<cacheBytes.length; i++)
	                    cacheBytes[i] = dis.readByte();

	                for(int i=0; i<cellValues.length; i++)
	                    for(int b=0; b<cellValues[i].length; b++)
	                        cellValues[i][b][cellValues[i][b].length-1] = dis.readInt();


	                bonusTime = dis.readShort();
	                bonusLevels = dis.readInt();
	                powerMeter = dis.readInt();
	                coinCount = dis.readInt();
	                imgUiFrame = dis.readInt();
	                imgUiSlot = dis.readByte();
	                speed = dis.readShort();
	                gold = dis.readShort();
	                GameState.player.level = dis.readByte();
	                gemIndex = dis.readShort();
	                canMoveLeft = dis.readBoolean();
	                bonusDisabled = dis.readBoolean();
	                difficulty = dis.readByte();
	                isInvincible = dis.readBoolean();
	                canMoveDown = dis.readBoolean();
	                collected = dis.readBoolean();
	                bonus2Disabled = dis.readBoolean();
	                busy2=dis.readBoolean();
	                playTime = dis.readLong();
	                frameNanos = dis.readLong();
	                lastSlot2 = dis.readByte();
	                energy = dis.readShort();
	                firstRun=dis.readBoolean();
	                attackPower2 = dis.readShort();
	                cooldown = dis.readShort();
	                agility = dis.readShort();
	                imgRedGem = dis.readShort();
	                dialogCode = dis.readShort();
	                cursorStep = dis.readShort();
	                bonusStep = dis.readByte();
	                hasItem = dis.readBoolean();
	                lastPicked = dis.readInt();
	                bestScore = dis.readInt();
	                attackStat = dis.readInt();
	                defenseStat = dis.readInt();
	                bonusTier = dis.readInt();
	                elapsed= dis.readInt();
	                stage=2;
		            dis.close();
                    bas.close();
	                // The store is closed only on this path, so an exception or an empty record
	                // leaves it open.
	                recordStore.closeRecordStore();
                }
			}

		} catch (Exception e) {
			System.out.println("Open the Store "+stage+e);
		}

    }

    /**
     * Restores a new-game state in memory; nothing is written to the record store until save()
     * runs.
     */
    public static void reset() //reset game
    {
        // Every tile byte is set to -2.
        for(int i = 0; i < tileMap.length; i++)
            for(int j = 0; j < tileMap[i].length; j++)
                tileMap[i][j] = Draw.fill(tileMap[i][j], (byte)-2);

        // A new array replaces levelStats, so any other reference to the old array keeps the old
        // values.
        levelStats = new short[10];
        levelStats[1] = 500;
        levelStats[3] = 1000;
        levelStats[5] = 800;
        levelStats[7] = 500;
        levelStats[9] = 1000;
        levelProgress = Draw.fill(levelProgress, 0);
        // -1 marks an empty bag or slot entry; drawScreen skips entries that equal -1.
        bagItems = Draw.fill(bagItems, -1);
        itemSlots = Draw.fill(itemSlots, -1);
        actorManager.k = Draw.fill(actorManager.k, -1);
        for(int i = 0; i < GameScreen.scoreRows.length; i++)
            GameScreen.scoreRows[i] = "-------";

        GameScreen.scores = Draw.fill(GameScreen.scores, (byte)-1);
        bonusTime = 0;
        bonusLevels = 0;
        powerMeter = 0;
        coinCount = 0;
        imgUiFrame = 0;
        imgUiSlot = 0;
       
        gemIndex = 0;
        energy = 0;
        lastSlot2 = 0;
        lastSlot = 0;
        musicOn = 0;
        firstRun=true;
        busy = false;
        canMoveLeft = false;
        bonusDisabled = false;
        bonus2Disabled = false;
        difficulty = 0;
        isInvincible = false;
        canMoveDown = false;
        collected = false;
        attackPower2 = 0;
        cooldown = 0;
        agility = 0;
        imgRedGem = 0;
        dialogCode = 0;
        cursorStep = 0;
        bulletCount = 0;
        bossGauge = 0;
        attackStat=0;
        defenseStat=0;
        bonusTier=0;
        elapsed=0;
        gold=0;
        busy2=false;
        GameState.player.level = 1;
        // At level 1 the arguments are 570, 570, 88, 88, 0, 250, 60 and 104; in the sixth,
        // (level-1)*(level-2) is 0 at levels 1 and 2.
        GameState.player.setStats(550 + GameState.player.level * 20, 550 + GameState.player.level * 20, 80 + (GameState.player.level << 3), 80 + (GameState.player.level << 3), 0, 250 + (GameState.player.level - 1) * (GameState.player.level - 2) * 20, 50 + GameState.player.level * 10, 100 + (GameState.player.level << 2));
    }

    /**
     * Opens with create set to true, so the check itself creates an empty store if there is none
     * and then returns false.
     */
    public static boolean hasSave()
	{
		try {
			recordStore = RecordStore.openRecordStore("DataBase", true,1,false);
			if (recordStore.getNumRecords() > 0) {
				recordStore.closeRecordStore();
				return true;
			} else {
				recordStore.closeRecordStore();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    public static short gold = 55;
    public static short energy;
    public static short gemIndex;
    public static short speed;
    public static short musicOn;
    private static short lastSlot;
    public static int coinCount;
    public static int imgUiFrame;
    public static byte imgUiSlot;
    public static int selectedIndex = -1;
    public static boolean active;
    private static boolean hasItem;
    public static short attackPower2;
    public static short cooldown;
    public static short agility;
    public static short imgRedGem;
    public static short dialogCode;
    public static short cursorStep;
    private static int lastPicked;
    private static int bestScore;
    public static byte[][][] tileMap;
    public static int bonusLevels;
    private static short bonusTime = 0;
    public static short[] levelProgress = new short[5];
    public static short[] levelStats;
    public static byte[] flags;
    public static boolean unlocked[];
    private static short bagItems[];
    public static short keyMap[];
    private static byte bonusStep;
    private static boolean firstRun;
    public static boolean busy;
    public static int attackStat;
    public static int defenseStat;
    public static int bonusTier;
    public static int elapsed;
    public static boolean canMoveLeft;
    public static boolean bonusDisabled;
    public static boolean bonus2Disabled;
    public static boolean canMoveDown;
    public static boolean collected;
    public static byte difficulty;
    public static boolean isInvincible;
    public static boolean busy2;
    public static long playTime;
    public static long frameNanos;
    public static byte lastSlot2;
    public static GameState actorManager;
    public static int powerMeter;
    public static int bulletCount;
    public static int bossGauge;
    static public byte[] cacheBytes;
    static int[][][] cellValues;
    private static int tab;
    private static int scoreCursor;
    private static int selectedSlot;
    private static int bagCursor;
    private static int potionCursor;
    private static byte blinkTimer;
    private static TextPager hud;
    private static byte rowHeight;
    private static byte slotScroll;
    private static short[] itemSlots;
    private static int mode;
    private static boolean dialogOpen;
    public static byte[] bestScores;
    private static int animFrame2;
	private static RecordStore recordStore;

}
