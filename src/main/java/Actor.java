/*
 * Runs every in-game object through one class: the hero, enemies and bosses, scene objects,
 * short-lived effects and projectiles, picked by category (0 to 4) and then typeId. Each tick
 * update() runs a per-type state machine. It calls setState to switch states, advanceAnim to step
 * the current animation, and moveBy, moveHorizontal or stepVertical to move against tile codes
 * from actorManager.collide. draw() culls against the camera and renders through the bound
 * AnimationSet. Much of the logic reads and writes static state in GameScreen2, GameState.hero,
 * ScreenLayout and Draw. bindAnimations must run before update or draw, since both dereference
 * animSet.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor implements GameConstants {
	/**
	 * Frame data for this actor; it stays null until bindAnimations runs, and draw, advanceAnim
	 * and getAttackBox all dereference it.
	 */
	private AnimationSet animSet;
	/**
	 * Row in animSet that bindAnimations finds from typeId; it stays 0 when typeId is -1.
	 */
	private int animIndex;
	/**
	 * Sequence index that advanceAnim resolves whenever the requested animation changes; it is
	 * passed with frame to every animSet draw and box query.
	 */
	private int sequence;
	/**
	 * Chooses the update and draw branch. Category 0 uses the hero-wide flags in GameScreen2, 1
	 * runs enemy and boss AI, 2 scene objects such as pickups, doors and traps, 3 effects and 4
	 * projectiles. update() has no branch for -1, so such an actor never changes on its own.
	 */
	public byte category = -1;
	/**
	 * State 0 means inactive: update returns at once and draw skips it, as draw also skips state
	 * 34. Change it through setState unless the frameTime reset and the typeId 0 side effects must
	 * be avoided, as setCategoryState does.
	 */
	public byte state;
	/**
	 * State held before the last setState. Hero state 30 reads it to choose between 26 and 2,
	 * state 19 spawns landing dust when it was 13, and receiveAttack adds damage bonuses when it
	 * was 32 or 9.
	 */
	private byte prevState;
	/**
	 * posX is the horizontal centre and posY the bottom edge. Culling, collision probes and
	 * clampToMap split width evenly around posX and measure height upward from posY.
	 */
	public int posX = -1;
	public int posY = -1;
	/**
	 * Position before the last move; moveBy, moveHorizontal and fall refresh it. Several states
	 * also reuse it as a saved coordinate: prevY as a landing height for bosses 18 and 23, and
	 * prevX as the teleport fallback for boss 21.
	 */
	public int prevX = -1;
	public int prevY = -1;
	/**
	 * Either 0 or 1. Most animation ids are a base plus facing, and movement code sends facing 1
	 * toward negative X.
	 */
	public byte facing;
	/**
	 * Ticks since the animation or state began. setState zeroes it and advanceAnim adds one per
	 * call, so many states time events by comparing it with a fixed value.
	 */
	private short frameTime;
	/**
	 * Cached from animSet on every advanceAnim call; a frame index at or past frameCount - 1
	 * counts as the end of the animation.
	 */
	public int frameCount;
	/**
	 * Frame index that animSet.frameAt maps from frameTime; draw and the box queries use it.
	 */
	private short frame;
	/**
	 * Animation id requested last; asking for a different id restarts at frame 0.
	 */
	private int currentAnim;
	public short typeId;
	/**
	 * Counts down once per update for category 0. While it is above 0 the hero skips tile damage,
	 * takeDamage and receiveAttack, and draw hides the hero on even values while hurtFlicker is
	 * set.
	 */
	public byte hurtTimer;
	/**
	 * Spawn data that resetToStart copies into the live position, facing and state.
	 */
	public int startX = -1;
	public int startY = -1;
	public byte startFacing = 1;
	private short pendingId = -1;
	public byte startState = 0;
	/**
	 * Step in pixels per tick for walking enemies and most projectiles. The coin effect (405)
	 * reuses it as a speed that grows by one each tick.
	 */
	public byte speed;
	public short velocityX;
	public short velocityY;
	/**
	 * Distance for the knockback in hero state 5, covered at 10 px per tick. Attackers set it on
	 * GameState.hero, and it is cleared when the knockback ends.
	 */
	private short knockbackDistance;
	/**
	 * Indexes follow initStats: [0] HP, [1] max HP, [2] and [3] a second current/max pair, [4]
	 * experience, [5] experience value. For the hero, [5] is the threshold for the next level; for
	 * an enemy, [5] is the experience its defeat awards. dropLoot uses a boss's [2] to size its
	 * coin drop.
	 */
	public short[] stats = new short[6];
	public byte level;
	/**
	 * Base damage for hits this actor deals. receiveAttack and takeDamage scale it, and trap 230
	 * recomputes it from the chapter every tick.
	 */
	public int attackPower;
	/**
	 * Raised by pickup 209, by initStats for the hero and by 4 on each level gained; receiveAttack
	 * turns it into the size of the crit roll.
	 */
	public int critRate;
	/**
	 * Collision box size set by setSize. Many types call setSize only while width is still 0, so 0
	 * marks a box not yet initialised. The beam effect 410 reuses width and height as its growth
	 * counters in draw.
	 */
	public int width;
	public int height;
	/**
	 * Tick counter shared by all states. setState does not clear it, so each state that counts
	 * resets it before moving on, and a state entered with a leftover value starts part way
	 * through its count.
	 */
	public int counter;
	/**
	 * Added to the attack animation id in hero state 4. setState puts it back to -2 on entering
	 * any state other than 4, and a hit made while it is 4 shakes the screen.
	 */
	public int comboStep;
	public int attackTicks;
	/**
	 * Counts down once per hero update; hero state 19 resets it to 0 on landing.
	 */
	public int airAttackTimer;
	/**
	 * Elements [0] and [2] are the patrol X limits and may come in either order; [1] and [3] are
	 * not read here.
	 */
	public short[] patrolBounds = new short[4];
	/**
	 * Captured on the first patrol tick while homePos[0] is 0; respawn in state 34 puts the enemy
	 * back here. The value 0 doubles as the not-yet-captured mark.
	 */
	private short[] homePos = new short[2];
	/**
	 * For the save point (231) it drives the blinking prompt in draw; for boss 12 in state 20 it
	 * is a latch so dropLoot runs only once.
	 */
	public short blinkTimer;
	/**
	 * Makes boss 18 alternate between states 29 and 8 each time state 5 does not pick a walk.
	 */
	private short altAttack;
	/**
	 * Set once Draw.fadeOut has been requested at the end of a hero skill, so the fade is asked
	 * for only once. It is cleared again whenever a skill projectile is still alive.
	 */
	public boolean fadeStarted;
	/**
	 * Horizontal distances that the enemy AI passes to Draw.inRange: chaseRange for noticing and
	 * following the hero, attackRange for starting an attack.
	 */
	public short chaseRange;
	public short attackRange;
	/**
	 * Diameter of the purple disc that draw paints for boss 22 in state 9; it grows 10 per draw up
	 * to 120.
	 */
	private short pulseRadius;
	private short[] targetPos;
	/**
	 * Set when a patrolling enemy first notices the hero in front of it; only then do the chase
	 * and attack tests apply. Stealth clears it every tick, and respawn clears it as well.
	 */
	public boolean aggro;
	/**
	 * Counts up in hero state 32, and the state ends once it passes 80. Starting from -11, the
	 * first use lasts 92 ticks; after that it restarts from 0 and lasts 81.
	 */
	private byte effectTimer = -11;
	public short hintId = -1;
	/**
	 * Passed with eventTarget and eventAction to actorManager.triggerEvent when a pickup is
	 * collected or a switch (217) finishes. eventAction 1 also sends a patrolling enemy into state
	 * 23 when it notices the hero.
	 */
	public short eventId = -1;
	public short eventTarget = -1;
	public byte eventAction;
	/**
	 * For doors other than 228, a blocked hero gets the door message only when lootId is not -1
	 * and no enemies remain.
	 */
	public byte lootId;
	public byte rarity;
	/**
	 * Small per-state step counter, separate from counter. It times the hero skills, the AI
	 * pauses, and boss 18's rise-and-fall cycle.
	 */
	private byte stepCount;
	/**
	 * While set, receiveAttack ignores exactly one hit and clears it. Enemies set it when they
	 * counterattack after being hurt.
	 */
	private boolean evadeFlag;
	/**
	 * When set, moveBy skips the platform logic, so the hero can neither grab nor hang from a bar;
	 * entering hero state 2 clears it.
	 */
	boolean ignoreBars;
	public boolean hanging;
	public int coins;
	/**
	 * Kept by moveBy while the hero is attached to a platform. States 15 and 16 drop to falling
	 * (13) as soon as it is false.
	 */
	private boolean holdingBar;

	public Actor() {
	}

	public Actor(short typeId) {
		this.typeId = typeId;
	}

	/**
	 * Writes category and state directly, so unlike setState it keeps prevState and frameTime and
	 * runs no typeId 0 side effects.
	 */
	public final void setCategoryState(byte category, int newState) {
		this.state = (byte) newState;
		this.category = category;
	}

	/**
	 * Must run before the first update or draw. An actor with typeId -1 keeps animIndex 0.
	 */
	public final void bindAnimations(AnimationSet set) {
		this.animSet = set;
		if (typeId == -1) return;
		this.animIndex = set.indexOf(typeId);
	}

	/**
	 * Renders one actor relative to the camera at (camX, camY). Besides drawing, it advances
	 * display timers: buff alpha, stealth alpha, the save prompt blink and the beam growth.
	 * Calling it more or less than once per frame therefore changes their timing. Any exception is
	 * logged and swallowed.
	 */
	public final void draw(Graphics g, int camX, int camY) {
		try {
			// Culling keeps a 10 px margin around the 176x208 view. With camX 100, an actor 20 px
			// wide is drawn while posX lies in 80..296.
			if (this.state == 0 || this.state == 34 || posX + (width >> 1) < camX - 10 || posX - (width >> 1) > camX + 176 + 10
					|| posY < camY - 10 || posY - height > camY + 208 + 10) {
				return;
			}
			switch (category) {
			case 0:
				// Blinks the hero by skipping even hurtTimer frames; once hurtTimer runs out, the
				// blink flag clears itself.
				if (GameScreen2.hurtFlicker) {
					if (GameState.hero.hurtTimer > 0) {
						if (GameState.hero.hurtTimer % 2 == 0) {
							return;
						}
					} else {
						GameScreen2.hurtFlicker = false;
					}
				}
				// Hero overlays per state, drawn before the hero sprite itself.
				switch (this.state) {
				case 8:
				case 38:
					// In states 8 and 38 the projectile and enemy lists are drawn again here,
					// before the hero sprite, so they stay beneath the hero during the skill. The
					// clip is reset after the projectiles in case their drawing changed it.
					if (GameScreen2.skillFiring) {
						GameState.drawAll(g, GameScreen2.actorManager.bullets);
						g.setClip(0, 0, 176, 208);
					}
					GameState.drawAll(g, GameScreen2.actorManager.enemies);
					break;
				// Finisher screen: the whole view is filled black, or white on frameTime 3, and
				// only the target enemy is redrawn over it before the hero.
				case 24: {
					int flashColor = 0;
					if (this.frameTime == 3) flashColor = 0XFFFFFF;
					if (this.frameTime == 4) flashColor = 0;
					Draw.fillRect(g, flashColor, 0, 0, 176, 208);
					if (GameScreen2.finisherTarget != -1) {
						GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].draw(g, camX, camY);
					}
					break;
				}
				case 30:
					break;
				case 32:
					if (GameScreen2.skillFiring) GameState.drawAll(g, GameScreen2.actorManager.bullets);
					GameState.drawAll(g, GameScreen2.actorManager.enemies);
					break;
				default:
					// Prompt text above the hero whenever a finisher target is set, except on
					// stage 81; it shifts one width to the left when facing is 1.
					if (GameScreen2.stageId != 81 && GameScreen2.finisherTarget != -1) {
						g.setColor(0XFF0000);
						g.setFont(GameConstants.FONT);
						g.setClip(0, 0, 176, 208);
						g.drawString("Ấn phím 5", (this.facing == 1 ? posX - width : posX) - camX, posY - height - 15 - camY, 0);
					}
					break;
				}
				// Buff glow timing: attackBuffTimer rises once per draw. Up to 300, alpha climbs
				// to a cap of 10. The timer is then pinned at 301 and alpha falls by one per draw;
				// when it would drop below 0, roughly 11 draws later, the buff switches itself
				// off.
				if (GameScreen2.active2) {
					if (++GameScreen2.attackBuffTimer > 300) {
						GameScreen2.attackBuffTimer = 301;
						if (--GameScreen2.attackBuffAlpha < 0) {
							GameScreen2.attackBuffAlpha = 0;
							GameScreen2.attackBuffTimer = 0;
							GameScreen2.active2 = false;
						}
					} else if (++GameScreen2.attackBuffAlpha > 10) {
						GameScreen2.attackBuffAlpha = 10;
					}
					// Skipping the sprite on frameTime 6 and 7 of state 24 makes the hero blink
					// for two frames during the finisher.
					if (this.state == 24 && (this.frameTime == 6 || this.frameTime == 7)) {
						return;
					}
					this.animSet.drawAlpha(g, this.posX - camX, this.posY - camY, this.animIndex, this.sequence, this.frame, (byte) GameScreen2.attackBuffAlpha);
					return;
				}
				if (GameScreen2.stealthActive) {
					// Stealth lasts 350 draws. Meanwhile alpha drops 10 per draw to a floor of
					// 150, for example 255, 245, and on down to 155, then 150.
					if (++GameScreen2.stealthTimer > 350) {
						GameScreen2.stealthTimer = 0;
						GameScreen2.stealthActive = false;
					}
					if ((GameScreen2.heroAlpha -= 10) < 150) {
						GameScreen2.heroAlpha = 150;
					}
					if (this.state == 24 && (this.frameTime == 6 || this.frameTime == 7)) {
						return;
					}
					this.animSet.drawAlpha(g, this.posX - camX, this.posY - camY, this.animIndex, this.sequence, this.frame, GameScreen2.heroAlpha);
					return;
				}
				// Outside stealth, alpha climbs back 10 per draw, from 150 to 255 in 11 draws.
				// Only once it reaches 255 does the hero fall through to the opaque draw at the
				// end.
				GameScreen2.heroAlpha += 10;
				GameScreen2.stealthTimer = 0;
				if (GameScreen2.heroAlpha > 255) {
					GameScreen2.heroAlpha = 255;
				}
				if (GameScreen2.heroAlpha != 255) {
					animSet.drawAlpha(g, this.posX - camX, this.posY - camY, this.animIndex, this.sequence, this.frame, GameScreen2.heroAlpha);
					return;
				}
				break;
			case 1:
				// Enemy overlays. Types 12, 18, 21 and 22 are not drawn at all in states 6 and 10,
				// and the other cases add shapes before the normal sprite draw.
				switch (this.typeId) {
				case 12:
					if (this.state != 6 && this.state != 10) {
						break;
					}
					return;
				case 18:
					if (this.state != 6 && this.state != 10) {
						switch (this.state) {
						case 32:
							g.setClip(0, 0, 176, 208);
							g.setColor(0);
							// Black disc 100 px across, centred half the actor's height above its
							// feet.
							g.fillArc(posX - ScreenLayout.offsetX - 50, posY - camY - (height >> 1) - 50, 100, 100, 0, 360);
							break;
						case 33:
						case 36:
							animSet.draw(g, posX - camX, posY - camY, animIndex, sequence, frame);
							// In states 33 and 36 the warp overlay is drawn on top of the sprite,
							// and the method returns without the common sprite draw.
							GameScreen2.actorManager.drawWarp(g, this, 0, -20, 40, 300);
							return;
						default:
							break;
						}
						break;
					}
					return;
				case 21:
					if (this.state != 6 && this.state != 10) {
						break;
					}
					return;
				case 22:
					if (this.state != 6 && this.state != 10) {
						switch (this.state) {
						case 9:
							pulseRadius += 10;
							if (pulseRadius > 120) pulseRadius = 120;
							g.setClip(0, 0, 176, 208);
							g.setColor(0x39004A);
							// Purple disc whose diameter grows 10 per draw to 120, centred 5 px
							// above the actor's middle.
							g.fillArc(posX - ScreenLayout.offsetX - (pulseRadius >> 1), posY - camY - (height >> 1) - (pulseRadius >> 1) - 5, pulseRadius, pulseRadius, 0, 360);
							break;
						default:
							break;
						}
						break;
					}
					return;
				case 24:
					if (this.state == 7) {
						animSet.draw(g, posX - camX, posY - camY, animIndex, sequence, frame);
						// Type 24 in state 7: once frameTime reaches 6, the warp overlay runs each
						// draw, and when drawWarp returns true the actor moves to state 2 from
						// inside draw. update has no exit from this state.
						if (frameTime >= 6 && GameScreen2.actorManager.drawWarp(g, this, 0, 120, 40, 300)) {
							this.setState(2);
						}
						return;
					}
					break;
				default:
					// Every other enemy type shows a red speech line above its head in state 23,
					// which patrolling enemies enter when they notice the hero and eventAction is
					// 1.
					if (this.state == 23) {
						g.setClip(0, 0, 176, 208);
						g.setColor(255, 0, 0);
						g.setFont(GameConstants.FONT);
						g.drawString("bạn là ai?", posX - camX - (width >> 1), posY - (height + 40) - camY, 0);
					}
					break;
				}
				break;
			case 2:
				switch (this.typeId) {
				case 231:
					// Save prompt, shown while the hero overlaps the save point and the screen
					// state is 41. blinkTimer 1 to 3 draws it 60 px up; at 4 it is drawn 50 px up
					// once and the count restarts, giving a small bob. It is shifted 20 px toward
					// the middle of the map.
					if (GameScreen2.nearSavePoint && GameScreen2.currentState == 41) {
						blinkTimer++;
						g.setClip(0, 0, 176, 208);
						g.setFont(GameConstants.FONT);
						if (blinkTimer >= 0 && blinkTimer <= 3) {
							Draw.drawText(g, "phím 5 Lưu", posX - camX - (GameConstants.FONT.stringWidth("phím 5 Lưu") >> 1) + (this.posX > GameScreen2.mapWidth >> 1 ? -20 : 20), posY - 60 - camY, 0, 0XFF0000, 0x220000);
						}
						if (blinkTimer > 3 && blinkTimer <= 6) {
							blinkTimer = 0;
							Draw.drawText(g, "phím 5 Lưu", posX - camX - (GameConstants.FONT.stringWidth("phím 5 Lưu") >> 1) + (this.posX > GameScreen2.mapWidth >> 1 ? -20 : 20), posY - 50 - camY, 0, 0XFF0000, 0x220000);
						}
					}
					break;
				case 235:
					animSet.draw(g, posX - camX, posY - camY, animIndex, sequence, frame);
					g.setClip(0, 0, 176, 208);
					g.setColor(0);
					// Five small dots in a column, 15 px apart, starting 100 px above the feet and
					// 10 px left of centre.
					for (int k = 0; k < 5; k++) {
						g.fillArc(posX - camX - 10, posY - camY - 100 + k * 15, 5, 5, 0, 360);
					}
					return;
				default:
					break;
				}
				break;
			case 3:
				switch (this.typeId) {
				// Types 404 and 406 are hidden while frameTime is 0, that is, between their
				// setState and the next advanceAnim.
				case 404:
					if (this.frameTime == 0) return;
					break;
				case 406:
					if (this.frameTime == 0) return;
					break;
				case 408:
					// The tutorial marker (408) is hidden on stage 0 while the hero is
					// invulnerable, before its first animation tick, and in state 2.
					if (GameScreen2.stageId == 0 && GameScreen2.heroInvulnerable) return;
					if (this.frameTime == 0) return;
					if (this.state == 2) return;
					break;
				// Beam effect driven entirely from draw. After 4 delay draws, height grows 50 per
				// draw until it passes 240. It is then pinned at 240 and width rises by 1 per
				// draw, narrowing the bar, whose drawn width is 12 - width. When width passes 12
				// the beam resets and deactivates itself; update's case 410 hurts the hero only
				// while height is above 200.
				case 410:
					counter++;
					g.setClip(0, 0, 176, 208);
					if (counter > 4) {
						this.height += 50;
						int bodyColor = 0xF8F8F8;
						int outerEdgeColor = 0xE86820;
						int innerEdgeColor = 0xF8E838;
						if (this.width == 0) {
							bodyColor = 0xF8F8F8;
							outerEdgeColor = 0xE86820;
							innerEdgeColor = 0xF8E838;
						}
						// Palettes by width: 7 to 9 get one set and 1 to 5 another, while 0, 6 and
						// 10 to 12 keep the starting colours.
						if (this.width > 6 && this.width < 10) {
							bodyColor = 0xF8F8A8;
							outerEdgeColor = 0xB02010;
							innerEdgeColor = 0x868A20;
						}
						if (this.width > 0 && this.width < 6) {
							bodyColor = 0xF8B840;
							outerEdgeColor = 0xB02010;
							innerEdgeColor = 0xE86820;
						}
						// light beam: filled body with two-tone edges that narrows as width grows
						g.setColor(bodyColor);
						g.fillRect(posX - camX - 6 + (this.width >> 1), posY - camY, 12 - this.width, this.height);
						g.setColor(outerEdgeColor);
						g.drawLine(posX - camX - 6 + (this.width >> 1), posY - camY,
								posX - camX - 6 + (this.width >> 1), posY - camY + this.height);
						g.drawLine(posX - camX - 6 + (this.width >> 1) + 12 - this.width + 1, posY - camY,
								posX - camX - 6 + (this.width >> 1) + 12 - this.width + 1, posY - camY + this.height);
						g.setColor(innerEdgeColor);
						g.drawLine(posX - camX - 6 + (this.width >> 1) + 1, posY - camY,
								posX - camX - 6 + (this.width >> 1) + 1, posY - camY + this.height);
						g.drawLine(posX - camX - 6 + (this.width >> 1) + 12 - this.width, posY - camY,
								posX - camX - 6 + (this.width >> 1) + 12 - this.width, posY - camY + this.height);
						if (this.height > 240) {
							this.height = 240;
							this.width++;
							if (this.width > 12) {
								this.width = 0;
								this.height = 0;
								counter = 0;
								setState(0);
							}
							return;
						}
					}
					return;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Common sprite draw, reached by every actor that no case above returned from.
			animSet.draw(g, posX - camX, posY - camY, animIndex, sequence, frame);
		} catch (Exception ee) {
			// Exceptions are only logged, so one faulty actor does not stop the rest of the frame.
			System.out.println("this typeName==" + this.typeId + " " + "frams==" + this.frameTime + " " + "currentFrame==" + this.frameTime + " " + ee);
		}
	}

	/**
	 * Places the actor at its spawn point. A startState of 0 means default state 1, and -1 means
	 * inactive (0).
	 */
	public final void resetToStart() {
		posX = startX;
		posY = startY;
		prevX = posX;
		prevY = posY;
		facing = startFacing;
		// startState is rewritten in place, so a second call sees the mapped value: an actor that
		// started at -1 has startState 0 after the first call and comes back active in state 1 on
		// the next.
		if (startState == 0) startState = 1;
		if (startState == -1) startState = 0;
		state = startState;
	}

	public final void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	/**
	 * Records prevState and zeroes frameTime, but leaves frame, counter, velocity and size alone
	 * except where a hero case below resets them. Only typeId 0 has side effects: leaving the
	 * attack state clears the combo, and some states set skill cooldowns, resize the hero or
	 * toggle stealth.
	 */
	public final void setState(int newState) {
		this.prevState = this.state;
		this.state = (byte) newState;
		this.frameTime = 0;

		switch (this.typeId) {
		case 0:
			// Re-entering state 4 keeps the combo step and tick count, so a chained attack
			// continues from where it was.
			if (this.state != 4) {
				this.attackTicks = 0;
				this.comboStep = -2;
			}

			switch (this.state) {
			case 2:
				// Going back to state 2 also re-enables platform grabbing that ignoreBars may have
				// switched off.
				GameState.hero.ignoreBars = false;
				this.setSize(18, 45);
				break;

			case 3:
				this.setSize(18, 45);
				break;

			case 5:
				GameScreen2.stealthActive = false;
				break;

			case 7:
				// State 7 starts cooldowns of 600 in slots 4 and 1 and records 600 as the full
				// length of slot 4; states 8, 29 and 32 below each set one slot.
				GameScreen2.skillCooldowns[4] = 600;
				GameScreen2.cooldownLengths[4] = 600;
				GameScreen2.skillCooldowns[1] = 600;
				break;

			case 8:
				GameScreen2.skillCooldowns[3] = 150;
				break;

			case 12:
				this.frameTime = 0;
				this.frame = 0;
				this.setSize(18, 48);
				break;

			case 13:
				this.frameTime = 0;
				this.frame = 0;
				this.velocityY = 0;
				this.setSize(18, 48);
				break;

			case 14:
				this.velocityX = 0;
				this.velocityY = 0;
				this.setSize(18, 30);
				break;

			case 15:
				this.frameTime = 0;
				this.frame = 0;
				this.velocityX = 0;
				this.velocityY = 0;
				this.counter = 0;
				this.setSize(18, 48);
				break;

			case 16:
			case 17:
			case 21:
				this.frameTime = 0;
				this.frame = 0;
				break;

			case 19:
				this.counter = 0;
				this.velocityX = 0;
				this.velocityY = 0;
				this.airAttackTimer = 0;
				this.setSize(18, 45);
				// Landing from a fall (13) spawns dust 4 px behind the feet, on the side facing 1
				// points away from.
				if (this.prevState == 13) {
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 403, 1, this.facing,
							this.facing == 1 ? this.posX + 4 : this.posX - 4, this.posY + 3);
				}
				break;

			case 24:
				// Entering the finisher makes the hero invulnerable; update clears the flag when
				// the finisher ends.
				GameScreen2.heroInvulnerable = true;
				break;

			case 29:
				GameScreen2.skillCooldowns[0] = 120;
				break;

			case 30:
				break;

			case 32:
				GameScreen2.skillCooldowns[2] = 150;
				break;

			case 33:
				GameScreen2.skillCooldowns[4] = 480;
				GameScreen2.cooldownLengths[4] = 480;
				GameScreen2.stealthActive = !GameScreen2.stealthActive;
				// State 33 only toggles stealth and reverts to the previous state.
				this.state = this.prevState;
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Steps the animation by one tick and returns true when the frame reaches the last index.
	 * Asking for a different animId restarts at frame 0 and resolves the sequence again. With loop
	 * false the frame stays on the last index, every later call returns true again, and frameTime
	 * keeps rising. With loop true, frame and frameTime wrap to 0 in the same call, so true comes
	 * once per cycle. Example: with frameCount 5 and one frame per tick, a looping call returns
	 * true on ticks 4, 8 and 12.
	 */
	public final boolean advanceAnim(int animId, boolean loop) {
		boolean animFinished = false;
		if (this.currentAnim != animId) {
			this.currentAnim = animId;
			this.frame = 0;
			this.frameTime = 0;
			this.sequence = this.animSet.sequenceIndex(this.animIndex, this.currentAnim);
		}

		// frameCount is re-read on every call, so callers may read it right after this method.
		this.frameCount = this.animSet.frameCount(this.animIndex, this.sequence);

		this.frameTime++;

		this.frame = this.animSet.frameAt(this.animIndex, this.sequence, this.frameTime);

		// In loop mode the frame that reaches the last index is replaced by 0 at once, so draw
		// shows frame 0 on that tick.
		if (this.frame >= this.frameCount - 1) {
			if (!loop) {
				this.frame = (short) (this.frameCount - 1);
			} else {
				this.frameTime = 0;
				this.frame = 0;
			}
			animFinished = true;
		}

		return animFinished;
	}

	/**
	 * Returns {x, y, w, h} of the box of kind 51 in the current frame, placed in world space by
	 * adding posX and posY to the box offsets. When the frame has no such box, all four values
	 * stay 0; if a lookup throws, the fields filled before the failure are kept.
	 */
	public final int[] getAttackBox(int minBounds) {
		int[] bound = new int[4];
		int box = this.animSet.findBox(this.animIndex, this.sequence, this.frame, 51);
		if (box == -1) return bound;
		try {
			bound[0] = this.posX + this.animSet.boxX(this.animIndex, this.sequence, this.frame, box);
			bound[1] = this.posY + this.animSet.boxY(this.animIndex, this.sequence, this.frame, box);
			bound[2] = this.animSet.boxWidth(this.animIndex, this.sequence, this.frame, box);
			bound[3] = this.animSet.boxHeight(this.animIndex, this.sequence, this.frame, box);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bound;
	}

	/**
	 * Advances one actor by one tick. The outer switch is labelled mainSwitch, so nested cases can
	 * leave everything at once with break mainSwitch. Only category 0 runs code after its inner
	 * switch: the horizontal clamp of the hero to the view.
	 */
	public final void update() {
		if (this.state == 0) {
			return;
		}
		mainSwitch: switch (this.category) {
		case 0:
			// Both timers tick down once per hero update, before any state logic reads them.
			if (this.hurtTimer > 0) {
				this.hurtTimer--;
			}
			if (this.airAttackTimer > 0) {
				this.airAttackTimer--;
			}
			// standing on a damaging tile
			if (!GameScreen2.heroInvulnerable && this.hurtTimer <= 0 && state != 5
					&& (GameScreen2.actorManager.tileAt(this.posX - (this.width >> 1), this.posY + 1) == 4
							|| GameScreen2.actorManager.tileAt(this.posX + (this.width >> 1), this.posY + 1) == 4)) {
				// Tile damage is 10 + (chapterIndex + 1) * 5, for example 15 in chapter 0 and 25
				// in chapter 2. Both foot corners are probed one pixel below posY, and the check
				// is skipped during knockback (state 5) and while hurtTimer runs.
				takeDamage(10 + (GameScreen2.chapterIndex + 1) * 5);
				GameState.hero.knockbackDistance = 10;
			}
			switch (this.state) {
			case 2:
			case 26:
				GameScreen2.heroInvulnerable = false;
				// Standing (2, and 26): being in this state turns invulnerability off, and losing
				// support starts a fall.
				this.advanceAnim(1 + this.facing, true);
				if (this.isFalling()) {
					this.setState(13);
				}
				break;

			case 3:
			case 25:
				// Walking at 6 px per tick toward facing, clamped here to X 0 and to the right
				// edge of the view.
				this.velocityX = (byte) (this.facing == 1 ? -6 : 6);
				this.advanceAnim(3 + this.facing, true);
				moveBy(this.velocityX, this.velocityY);
				if (this.isFalling()) {
					this.setState(13);
				}
				if (this.posX < 0) {
					this.posX = 0;
				}
				if (this.posX > ScreenLayout.offsetX + 176) {
					this.posX = ScreenLayout.offsetX + 176;
				}
				break;

			case 4:
				// Attack: the animation id shifts with comboStep. After 7 ticks (attackTicks
				// passing 6) the combo resets and the hero stands again, but losing support
				// switches to falling first.
				this.advanceAnim(7 + this.facing + this.comboStep, false);
				this.attackTicks++;
				if (this.attackTicks > 6) {
					this.attackTicks = 0;
					this.comboStep = -2;
					this.setState(2);
				}
				if (this.isFalling()) {
					this.setState(13);
					break;
				}
				if (GameScreen2.actorManager.attackEnemies(this) && this.comboStep == 4) {
					GameScreen2.shakeStrength = 3;
				}
				break;

			case 5:
				if (GameScreen2.stageId != 30) {
					// Each knockback tick refreshes hurtTimer to 9, except on stage 30, so the
					// hero stays immune for 9 ticks after the knockback ends. The hero is pushed
					// 10 px per tick toward negative X when facing is 0.
					this.hurtTimer = 9;
					GameScreen2.hurtFlicker = true;
				}
				this.advanceAnim(5 + this.facing, false);
				moveBy(this.facing == 0 ? -10 : 10, 0);
				this.counter += 10;
				// Knockback covers 10 pixels per frame until counter passes knockbackDistance, the value
				// the attacker set.
				if (this.counter > knockbackDistance) {
					knockbackDistance = 0;
					this.counter = 0;
					// With knockbackDistance 20, counter reads 10, 20, then 30, so the hero moves
					// three times, 30 px in all. At that point HP at or below 0 picks state 6
					// instead of standing.
					this.setState(stats[0] <= 0 ? 6 : 2);
				}
				break;

			case 6:
				// Death hands control to screen state 42 and deactivates the hero in the same
				// tick.
				GameScreen2.nextState = 42;
				this.setState(0);
				GameScreen2.heroAlive = false;
				break;

			case 7:
				// When the power-up animation completes, the screen shakes and the attack buff
				// starts, whose glow draw ramps up; stage 81 returns to 26 instead of 2.
				if (this.advanceAnim(41 + this.facing, true)) {
					GameScreen2.shakeStrength = 8;
					GameScreen2.active2 = true;
					if (GameScreen2.stageId == 81) {
						this.setState(26);
						break;
					}
					this.setState(2);
				}
				break;

			// Skill states: 32 uses effect projectiles (406), while 8 and 38 use bullets (507).
			// The hero is invulnerable throughout. Once the windup animation ends, skillFiring
			// starts and one projectile is spawned per tick. After stepCount passes its threshold,
			// enemies in view take damage, and the skill ends only after its projectiles are gone
			// and a screen fade completes.
			case 8:
			case 32:
			case 38:
				// State 32 also has a hard time limit through effectTimer; reaching it ends the
				// skill at once, without the fade.
				if (this.state == 32) {
					effectTimer++;
					if (effectTimer > 80) {
						effectTimer = 0;
						aggro = false;
						stepCount = 0;
						GameScreen2.heroInvulnerable = false;
						GameScreen2.skillFiring = false;
						fadeStarted = false;
						this.setState(2);
						Draw.flash = true;
						return;
					}
				}
				GameScreen2.heroInvulnerable = true;
				if (this.advanceAnim(33 + this.facing, false)) {
					GameScreen2.skillFiring = true;
				}
				stepCount++;
				// Thresholds: 40 ticks for state 32 and 50 for states 8 and 38. stepCount is then
				// pinned one above the threshold, so this block repeats on every later tick.
				if (this.state != 8 && this.state != 38 ? stepCount >= 40 : stepCount >= 50) {
					stepCount = (byte) (this.state != 8 && this.state != 38 ? 41 : 51);
					// remaining becomes 1 while any of the skill's own projectiles is still
					// active; the fade waits for it to drop to 0.
					int remaining = 0;
					if (this.state != 8 && this.state != 38) {
						for (int k = 0; k < GameScreen2.actorManager.effects.length; k++) {
							if (GameScreen2.actorManager.effects[k].typeId == 406 && GameScreen2.actorManager.effects[k].state != 0) {
								remaining = 1;
								fadeStarted = false;
							}
						}
					} else {
						for (int k = 0; k < GameScreen2.actorManager.bullets.length; k++) {
							if (GameScreen2.actorManager.bullets[k].typeId == 507 && GameScreen2.actorManager.bullets[k].state == 1
									&& GameScreen2.actorManager.bullets[k].state != 0) {
								remaining = 1;
								fadeStarted = false;
							}
						}
					}
					// An enemy counts as in view when any part of its box lies inside the 176x208
					// area at ScreenLayout's offsets; inactive enemies (0) and respawning ones
					// (34) are skipped.
					for (int k = 0; k < GameScreen2.actorManager.enemies.length; k++) {
						if (GameScreen2.actorManager.enemies[k] != null && GameScreen2.actorManager.enemies[k].state != 0
								&& GameScreen2.actorManager.enemies[k].state != 34
								&& GameScreen2.actorManager.enemies[k].posX + (GameScreen2.actorManager.enemies[k].width >> 1) > ScreenLayout.offsetX
								&& GameScreen2.actorManager.enemies[k].posX - (GameScreen2.actorManager.enemies[k].width >> 1) < ScreenLayout.offsetX + 176
								&& GameScreen2.actorManager.enemies[k].posY > ScreenLayout.offsetY
								&& GameScreen2.actorManager.enemies[k].posY - GameScreen2.actorManager.enemies[k].height < ScreenLayout.offsetY + 208) {
							GameScreen2.actorManager.enemies[k].counter++;
							if (GameScreen2.actorManager.enemies[k].counter == 4) {
								GameScreen2.actorManager.enemies[k].counter = 0;
								// Every 4th tick an in-view enemy loses attackPower *
								// costTable[toLogicalSlot(state)][upgradeTable[2] * 2] / 100.
								// Example: attackPower 100 with a table entry of 150 takes 150 HP
								// per hit, shown as a damage number with three hit effects.
								GameScreen2.actorManager.enemies[k].stats[0] -= attackPower
										* GameScreen2.costTable[GameScreen2.toLogicalSlot(this.state)][GameScreen2.upgradeTable[2] << 1] / 100;
								GameScreen2.actorManager.showDamage(GameScreen2.actorManager.enemies[k].posX,
										GameScreen2.actorManager.enemies[k].posY - GameScreen2.actorManager.enemies[k].height,
										attackPower * GameScreen2.costTable[GameScreen2.toLogicalSlot(this.state)][GameScreen2.upgradeTable[2] << 1] / 100, (short) 0);
								GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(7, 8), 0,
										GameScreen2.actorManager.enemies[k].posX,
										GameScreen2.actorManager.enemies[k].posY - (GameScreen2.actorManager.enemies[k].height >> 1));
								GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 3, GameScreen2.actorManager.enemies[k].facing,
										GameScreen2.actorManager.enemies[k].posX,
										GameScreen2.actorManager.enemies[k].posY - (GameScreen2.actorManager.enemies[k].height >> 1));
								GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(9, 10), 0,
										GameScreen2.actorManager.enemies[k].posX,
										GameScreen2.actorManager.enemies[k].posY - (GameScreen2.actorManager.enemies[k].height >> 1));
								// State 32 kills enemies whose HP runs out, while states 8 and 38
								// put every hit enemy into state 31, which later sends it to its
								// hurt state.
								if (this.state != 8 && this.state != 38) {
									if (GameScreen2.actorManager.enemies[k].stats[0] <= 0) {
										GameScreen2.actorManager.enemies[k].setState(6);
									}
								} else {
									GameScreen2.actorManager.enemies[k].counter = 0;
									GameScreen2.actorManager.enemies[k].setState(31);
								}
							}
						}
					}
					// The fade is requested once. The skill ends when Draw.fadeDone reports it
					// finished, restoring vulnerability and stopping projectile spawning.
					if (remaining == 0) {
						if (!fadeStarted) {
							Draw.fadeOut = true;
							fadeStarted = true;
						}
						if (Draw.fadeDone) {
							stepCount = 0;
							GameScreen2.heroInvulnerable = false;
							GameScreen2.skillFiring = false;
							fadeStarted = false;
							// State 38 always returns to 26. The others return to 26 on stage 81
							// and to 2 elsewhere, with a screen flash.
							if (this.state != 38) {
								if (GameScreen2.stageId == 81) {
									this.setState(26);
								} else {
									this.setState(2);
								}
								Draw.flash = true;
								break;
							}
							this.setState(26);
						}
					}
					break;
				}
				// While firing, projectiles spawn at random just outside the view on the side the
				// hero faces (left for facing 0), above the view for state 32 and beside it at
				// view height for states 8 and 38.
				if (GameScreen2.skillFiring) {
					if (this.state != 8 && this.state != 38) {
						GameScreen2.actorManager.fire(501, 1,
								this.facing == 0 ? Draw.random(ScreenLayout.offsetX - 176, ScreenLayout.offsetX)
										: Draw.random(ScreenLayout.offsetX + 176, ScreenLayout.offsetX + 352),
								Draw.random(ScreenLayout.offsetY - 104, ScreenLayout.offsetY), this.facing, 15, 50);
					} else {
						GameScreen2.actorManager.fire(507, 1,
								this.facing == 0 ? Draw.random(ScreenLayout.offsetX - 100, ScreenLayout.offsetX - 30)
										: Draw.random(ScreenLayout.offsetX + 176 + 30, ScreenLayout.offsetX + 176 + 100),
								Draw.random(ScreenLayout.offsetY, ScreenLayout.offsetY + 208), this.facing, 50, 50);
					}
					// Before the damage threshold, once stepCount passes 10, in-view enemies show
					// hit sparks every 4th tick without losing HP.
					if (this.state != 8 && this.state != 38 ? stepCount > 10 : stepCount > 10) {
						for (int k = 0; k < GameScreen2.actorManager.enemies.length; k++) {
							if (GameScreen2.actorManager.enemies[k] != null && GameScreen2.actorManager.enemies[k].state != 0
									&& GameScreen2.actorManager.enemies[k].state != 34
									&& GameScreen2.actorManager.enemies[k].posX + (GameScreen2.actorManager.enemies[k].width >> 1) > ScreenLayout.offsetX
									&& GameScreen2.actorManager.enemies[k].posX - (GameScreen2.actorManager.enemies[k].width >> 1) < ScreenLayout.offsetX + 176
									&& GameScreen2.actorManager.enemies[k].posY > ScreenLayout.offsetY
									&& GameScreen2.actorManager.enemies[k].posY - GameScreen2.actorManager.enemies[k].height < ScreenLayout.offsetY + 208) {
								GameScreen2.actorManager.enemies[k].counter++;
								if (GameScreen2.actorManager.enemies[k].counter > 3) {
									GameScreen2.actorManager.enemies[k].counter = 0;
									GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(7, 8), 0,
											GameScreen2.actorManager.enemies[k].posX,
											GameScreen2.actorManager.enemies[k].posY - (GameScreen2.actorManager.enemies[k].height >> 1));
									GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 3, GameScreen2.actorManager.enemies[k].facing,
											GameScreen2.actorManager.enemies[k].posX,
											GameScreen2.actorManager.enemies[k].posY - (GameScreen2.actorManager.enemies[k].height >> 1));
									GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(9, 10), 0,
											GameScreen2.actorManager.enemies[k].posX,
											GameScreen2.actorManager.enemies[k].posY - (GameScreen2.actorManager.enemies[k].height >> 1));
								}
							}
						}
					}
				}
				break;

			case 10:
				this.advanceAnim(19 + this.facing, false);
				break;

			case 11:
				this.advanceAnim(19 + this.facing, false);
				break;

			case 12:
				this.advanceAnim(17 + this.facing, true);
				// Rising: counter 0, 1, 2 and on gives lifts of 28, 22, 16, 10 and 4 px, 80 px in
				// all. The next value, -2, moves the hero 2 px down and hands over to state 20. A
				// negative velocity at entry is treated as 0, which ends the rise at once.
				this.velocityY = this.velocityY < 0 ? 0 : (short) (28 - this.counter++ * 6);
				moveBy(this.velocityX, -this.velocityY);
				if (this.velocityY <= 0) {
					this.counter = 1;
					this.setState(20);
				}
				break;

			case 13:
				// Fall speed grows 8 per frame and is capped at 12 before the move.
				this.velocityY = (short) (this.counter++ << 3);
				if (this.velocityY >= 12) {
					this.velocityY = 12;
				}
				// Started with counter 0, the falls are 0, 8, 12, 12 px per tick; state 21 hands
				// over counter 2, so its fall is capped at 12 from the first tick.
				moveBy(this.velocityX, this.velocityY);
				this.advanceAnim(21 + this.facing, true);
				break;

			case 14:
				this.advanceAnim(13 + this.facing, true);
				if (this.isFalling()) {
					this.setState(13);
				}
				break;

			case 15:
				this.advanceAnim(27 + this.facing, true);
				// Hanging: no movement happens here, so holdingBar keeps the value set when moveBy
				// last attached the hero.
				if (!holdingBar) {
					this.setState(13);
				}
				break;

			case 16:
				// Shimmying 4 px per tick along the bar; moveBy clears holdingBar once the hero
				// passes either end of the platform.
				this.velocityX = (byte) (this.facing == 1 ? -4 : 4);
				this.advanceAnim(29 + this.facing, true);
				moveBy(this.velocityX, 0);
				if (!holdingBar) {
					this.setState(13);
				}
				break;

			case 18:
				// Crouch before a jump: when the animation loops, dust is spawned and the rise
				// (12) begins.
				if (this.advanceAnim(15 + this.facing, true)) {
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 403, 1, this.facing,
							this.facing == 1 ? this.posX + 4 : this.posX - 4, this.posY + 3);
					this.setState(12);
				}
				break;

			case 19:
				if (this.advanceAnim(25 + this.facing, true)) {
					this.setState(2);
				}
				break;

			case 20:
				// Keeps moving by the velocity left from the rise (now 0 or negative, so level or
				// slightly downward) until the animation loops, then falls.
				moveBy(this.velocityX, -this.velocityY);
				if (this.advanceAnim(19 + this.facing, true)) {
					this.setState(13);
				}
				break;

			case 21:
				// Plunging attack: the downward speed grows 2 px per tick up to 12, and
				// attackEnemies runs every tick of the dive. When the animation ends, counter is
				// set to 2 so the following fall starts fast.
				this.velocityY = (short) (this.counter++ << 1);
				if (this.advanceAnim(23 + this.facing, false)) {
					this.counter = 2;
					this.setState(13);
				}
				if (this.velocityY >= 12) {
					this.velocityY = 12;
				}
				moveBy(0, this.velocityY);
				GameScreen2.actorManager.attackEnemies(this);
				break;

			case 22:
				this.advanceAnim(31 + this.facing, true);
				break;

			case 24:
				// Finisher: the target is held in its hurt state while the hero is invulnerable.
				// The state ends after the non-looping animation has reported its end 6 times.
				// Outside stage 81 the target dies, drops coins worth CHAPTER_KILL_EXP / 10, and
				// gives its stats[5] experience, four times as much when soundPlayer.isPaid(5);
				// unlike die(), no level check runs here.
				if (GameScreen2.finisherTarget == -1) {
					this.setState(2);
					return;
				}
				if (GameScreen2.heroInvulnerable) {
					GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].setState(5);
				}
				if (this.advanceAnim(31 + this.facing, false)) {
					this.counter++;
					if (this.counter > 5) {
						GameScreen2.heroInvulnerable = false;
						if (GameScreen2.stageId == 81) {
							this.setState(26);
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].setState(6);
						} else {
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].setState(6);
							GameScreen2.actorManager.dropCoins((short) GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posX,
									(short) GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posY, GameScreen2.sceneItems,
									(short) 405, (short) 1, (short) (GameConstants.CHAPTER_KILL_EXP[GameScreen2.chapterIndex] / 10));
							if (GameState.hero.level < 25) {
								if (GameScreen.soundPlayer.isPaid(5)) {
									GameState.hero.stats[4] += GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].stats[5] << 2;
								} else {
									GameState.hero.stats[4] += GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].stats[5];
								}
							}
							GameScreen2.chapterFinishers++;
							GameScreen2.totalFinishers++;
							this.setState(2);
						}
						this.counter = 0;
					}
				}
				// Sparks are keyed to counter values and spawn on every tick the counter holds 1,
				// 3 or 5, not just once.
				if (this.counter == 1) {
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 3, 0,
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posX,
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posY - (GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].height >> 1));
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 7, Draw.random(0, 1),
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posX,
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posY - (GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].height >> 1));
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(9, 10), 0, this.posX, this.posY - (height >> 1));
				}
				if (this.counter == 3) {
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 7, Draw.random(0, 1),
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posX,
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posY - (GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].height >> 1));
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(9, 10), 0, this.posX, this.posY - (height >> 1));
				}
				if (this.counter == 5) {
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 7, Draw.random(0, 1),
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posX,
							GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].posY - (GameScreen2.actorManager.enemies[GameScreen2.finisherTarget].height >> 1));
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(9, 10), 0, this.posX, this.posY - (height >> 1));
				}
				break;

			case 27:
				// Chained swings: counter rises 2 per completed loop, giving animation ids 7, 9
				// and 11 (plus facing). After the third loop the hero goes to 26; on stage 81 each
				// tick also tries to hit enemies.
				if (this.advanceAnim(7 + this.facing + this.counter, true)) {
					this.counter += 2;
					if (this.counter > 5) {
						this.counter = 0;
						this.setState(26);
					}
				}
				if (GameScreen2.stageId == 81) {
					GameScreen2.actorManager.attackEnemies(this);
				}
				break;

			case 29:
			case 39:
				this.prevX = this.posX;
				// Dash: when the windup ends, the hero steps up to 130 px pixel by pixel, stopped
				// by walls, then recovers in state 30. The view scrolls by the distance moved on
				// that tick, capped at 30 px, before the clamp below pulls the hero back inside
				// it.
				if (this.advanceAnim(37 + this.facing, false)) {
					this.velocityX = (short) (this.facing == 1 ? -130 : 130);
					stepHorizontal(this.velocityX);
					this.setState(30);
				}
				if (this.prevX != this.posX) {
					if (Math.abs(this.prevX - this.posX) < 30) {
						ScreenLayout.offsetX += this.facing == 1 ? -Math.abs(this.prevX - this.posX) : Math.abs(this.prevX - this.posX);
					} else {
						ScreenLayout.offsetX += this.facing == 1 ? -30 : 30;
					}
					GameScreen2.actorManager.refreshView();
				}
				Draw.refresh();
				break;

			case 30:
				if (this.advanceAnim(39 + this.facing, true)) {
					// A dash started from state 39 recovers into 26; every other dash recovers
					// into 2.
					if (this.prevState == 39) {
						this.setState(26);
					} else {
						this.setState(2);
					}
					this.velocityX = 0;
				}
				break;

			case 46:
				this.advanceAnim(13 + this.facing, true);
				break;

			case 47:
				// States 47 and 48 play animations 44 and 45 without a facing offset, then hand
				// over to 26.
				if (this.advanceAnim(44, true)) {
					this.setState(48);
				}
				break;

			case 48:
				if (this.advanceAnim(45, true)) {
					this.setState(26);
				}
				break;

			case 55:
				if (this.advanceAnim(7 + this.facing, true)) {
					this.setState(26);
				}
				if (GameScreen2.stageId == 81) {
					GameScreen2.actorManager.attackEnemies(this);
				}
				break;

			default:
				break;
			}

			// Unless a cutscene is pending, the hero is kept at least 10 px inside the view: with
			// offsetX 100, posX stays within 110..266.
			if (!GameScreen2.cutscenePending) {
				this.posX = this.posX < ScreenLayout.offsetX + 10 ? ScreenLayout.offsetX + 10 : this.posX;
				this.posX = this.posX > ScreenLayout.offsetX + 176 - 10 ? ScreenLayout.offsetX + 176 - 10 : this.posX;
				return;
			}
			break;

		case 1:
			// Enemies push the hero apart unless the enemy is respawning (34), a cutscene (45) is
			// queued, stealth is on, or the hero is dashing (29, 30).
			if (this.state != 34 && GameScreen2.nextState != 45 && !GameScreen2.stealthActive && GameState.hero.state != 29
					&& GameState.hero.state != 30) {
				GameState.pushApart(this, GameState.hero);
			}
			typeSwitch: switch (this.typeId) {
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				// Common AI for regular enemy types 10 to 17. Stealth removes aggro on every tick,
				// so the chase and attack tests below stay off until the hero is noticed again.
				if (GameScreen2.stealthActive) {
					aggro = false;
				}
				switch (this.state) {
				case 1:
					evadeFlag = false;
					this.setState(2);
					return;
				case 2:
				case 19:
					evadeFlag = false;
					if (this.advanceAnim(1 + this.facing, true)) {
						this.setState(3);
						return;
					}
					break mainSwitch;
				case 3:
					evadeFlag = false;
					// The first patrol tick records the home position and heads toward
					// patrolBounds[0].
					if (homePos[0] == 0) {
						homePos[0] = (short) this.posX;
						homePos[1] = (short) this.posY;
						this.facing = (byte) (this.posX > patrolBounds[0] ? 1 : 0);
					}
					this.advanceAnim(3 + this.facing, true);
					// When the hero fails either the chaseRange test or the half-height vertical
					// test, the enemy turns back at whichever bound it has crossed, so the two
					// bounds may be given in either order.
					if (!Draw.inRange(this.posX, GameState.hero.posX, chaseRange, 0) || !Draw.inRange(this.posY, GameState.hero.posY, height >> 1, 0)) {
						if (patrolBounds[0] < patrolBounds[2]) {
							if (this.posX >= patrolBounds[2]) {
								this.facing = 1;
							}
							if (this.posX <= patrolBounds[0]) {
								this.facing = 0;
							}
						} else {
							if (this.posX >= patrolBounds[0]) {
								this.facing = 1;
							}
							if (this.posX <= patrolBounds[2]) {
								this.facing = 0;
							}
						}
					}
					// With aggro and no stealth, a hero inside the chase box makes the enemy face
					// him, and a hero inside attackRange starts the windup (35).
					if (!GameScreen2.stealthActive && Draw.inRange(this.posX, GameState.hero.posX, chaseRange, 0)
							&& Draw.inRange(this.posY, GameState.hero.posY, height >> 1, 0) && aggro) {
						this.facing = (byte) (GameState.hero.posX <= this.posX ? 1 : 0);
					}
					if (!GameScreen2.stealthActive && Draw.inRange(this.posX, GameState.hero.posX, attackRange, 0)
							&& Draw.inRange(this.posY, GameState.hero.posY, height >> 1, 0) && aggro) {
						this.setState(35);
					}
					// Aggro starts only when the hero is within 120 px horizontally, within half
					// the enemy's height vertically, and in front of it (to the left when facing
					// is 1).
					if (!GameScreen2.stealthActive && Draw.inRange(this.posX, GameState.hero.posX, 120, 0)
							&& Draw.inRange(this.posY, GameState.hero.posY, height >> 1, 0) && !aggro
							&& (this.facing == 1 ? GameState.hero.posX < this.posX : GameState.hero.posX > this.posX)) {
						aggro = true;
						if (eventAction == 1) {
							this.setState(23);
						}
					}
					// The enemy walks speed px per tick in its facing direction. Type 13 also
					// breaks off into a 13-tick pause (36) after every 11 patrol ticks.
					this.velocityX = (short) (this.facing == 0 ? speed : -speed);
					moveBy(this.velocityX, 0);
					if (this.isFalling()) {
						this.setState(13);
					}
					if (this.typeId == 13) {
						this.counter++;
						if (this.counter > 10) {
							this.counter = 0;
							this.setState(36);
							return;
						}
					}
					break mainSwitch;
				case 4:
					// Attack: type 17 lingers 11 ticks after its non-looping animation ends,
					// because advanceAnim keeps returning true; other types return to 2 at once.
					// evadeFlag clears when the attack ends.
					if (this.advanceAnim(7 + this.facing, false)) {
						if (this.typeId == 17) {
							this.counter++;
							if (this.counter > 10) {
								this.counter = 0;
								this.setState(2);
							}
						} else {
							this.setState(2);
						}
						evadeFlag = false;
					}
					// Hits are attempted only while the hero is not invulnerable. Types 11 and 15
					// shoot once on frameTime 7 (11 a projectile 500 at speed 20, 15 a rolling 508
					// at speed 6 from its front edge), while other types test melee contact every
					// tick.
					if (!GameScreen2.heroInvulnerable) {
						switch (this.typeId) {
						case 11:
						case 15:
							if (this.frameTime == 7) {
								if (this.typeId == 11) {
									GameScreen2.actorManager.fire(500, 1, this.posX, this.posY - (height >> 1), this.facing, 20, attackPower);
									return;
								}
								if (this.typeId == 15) {
									GameScreen2.actorManager.fire(508, 1, this.posX + (this.facing == 0 ? width >> 1 : -(width >> 1)),
											this.posY - 5, this.facing, 6, attackPower);
									return;
								}
							}
							break;
						case 14:
							if (this.frameTime == 12) {
								GameScreen2.shakeStrength = 5;
							}
							GameState.attackHits(this, GameState.hero);
							GameState.hero.knockbackDistance = 15;
							return;
						default:
							GameState.attackHits(this, GameState.hero);
							GameState.hero.knockbackDistance = 10;
							return;
						}
					}
					break mainSwitch;
				case 5:
					// Hurt: each tick a random(0, 1) roll of 1 counterattacks (4), and every type
					// but 15 then ignores the next hit through evadeFlag. Types 14 and 17 leave
					// this state on the same tick, so their roll result is replaced by 2 or 6.
					this.advanceAnim(1 + this.facing, true);
					if (Draw.random(0, 1) == 1) {
						this.setState(4);
						if (this.typeId != 15) {
							evadeFlag = true;
						}
					}
					if (this.typeId != 14 && this.typeId != 17) {
						if (this.advanceAnim(1 + this.facing, true)) {
							this.setState(stats[0] <= 0 ? 6 : 2);
							return;
						}
						break mainSwitch;
					}
					this.setState(stats[0] <= 0 ? 6 : 2);
					return;
				case 6:
					// Type 15 explodes when its death animation loops, damaging the hero if their
					// boxes overlap; all other types die at once.
					if (this.typeId == 15) {
						if (this.advanceAnim(1 + this.facing, true)) {
							if (GameState.overlaps(this, GameState.hero)) {
								GameState.hero.takeDamage(attackPower);
							}
							die();
							return;
						}
						break mainSwitch;
					}
					die();
					break typeSwitch;
				case 13:
					// Falling enemies sink counter * 4 px per tick (shift left 3, then right 1).
					// Landing through moveBy sets state 19, which the case for states 2 and 19
					// treats like standing.
					this.advanceAnim(1 + this.facing, true);
					this.velocityY = (short) (this.counter++ << 3 >> 1);
					moveBy(this.velocityX, this.velocityY);
					if (this.velocityY >= 12) {
						this.velocityY = 12;
						return;
					}
					break mainSwitch;
				case 23:
					// Pause after noticing the hero with eventAction 1: 31 ticks, then patrol
					// resumes.
					this.advanceAnim(1 + this.facing, true);
					this.counter++;
					if (this.counter > 30) {
						this.counter = 0;
						this.setState(3);
						return;
					}
					break mainSwitch;
				case 25:
					this.velocityX = (short) (this.facing == 0 ? speed : -speed);
					this.advanceAnim(3 + this.facing, true);
					moveBy(this.velocityX, 0);
					return;
				case 26:
					this.advanceAnim(1 + this.facing, true);
					return;
				case 27:
					this.advanceAnim(7 + this.facing, true);
					return;
				case 31:
					// State 31 is where the hero's skills 8 and 38 put enemies; after 21 ticks the
					// enemy enters its hurt state.
					this.counter++;
					if (this.counter > 20) {
						this.counter = 0;
						this.setState(5);
						return;
					}
					break mainSwitch;
				case 34:
					// respawn at the home position after a while
					evadeFlag = false;
					this.counter++;
					if (this.counter > 200) {
						this.counter = 0;
						this.posX = homePos[0];
						this.posY = homePos[1];
						switch (this.typeId) {
						case 10:
							// Respawn stats scale with the chapter: HP uses
							// CHAPTER_ENEMY_SCALE[chapterIndex * 2] and attack the next entry,
							// both as percentages. Example: with entries of 150 and 120, type 10
							// comes back with 450 HP and 144 attack.
							initStats(300 * GameConstants.CHAPTER_ENEMY_SCALE[GameScreen2.chapterIndex << 1] / 100, 350, 0, 0, 0, GameConstants.CHAPTER_KILL_EXP[0],
									120 * GameConstants.CHAPTER_ENEMY_SCALE[(GameScreen2.chapterIndex << 1) + 1] / 100, 0);
							setSize(15, 35);
							break;
						case 11:
							initStats(240 * GameConstants.CHAPTER_ENEMY_SCALE[GameScreen2.chapterIndex << 1] / 100, 300 * GameConstants.CHAPTER_ENEMY_SCALE[GameScreen2.chapterIndex << 1] / 100, 0, 0, 0, GameConstants.CHAPTER_KILL_EXP[0],
									100 * GameConstants.CHAPTER_ENEMY_SCALE[(GameScreen2.chapterIndex << 1) + 1] / 100, 0);
							setSize(15, 35);
							break;
						case 13:
							initStats(280 * GameConstants.CHAPTER_ENEMY_SCALE[GameScreen2.chapterIndex << 1] / 100, 280, 0, 0, 0, GameConstants.CHAPTER_KILL_EXP[0],
									130 * GameConstants.CHAPTER_ENEMY_SCALE[(GameScreen2.chapterIndex << 1) + 1] / 100, 0);
							setSize(12, 35);
							break;
						case 14:
							initStats(360 * GameConstants.CHAPTER_ENEMY_SCALE[GameScreen2.chapterIndex << 1] / 100, 450, 0, 0, 0, GameConstants.CHAPTER_KILL_EXP[0],
									150 * GameConstants.CHAPTER_ENEMY_SCALE[(GameScreen2.chapterIndex << 1) + 1] / 100, 0);
							setSize(20, 50);
							break;
						case 15:
							initStats(300 * GameConstants.CHAPTER_ENEMY_SCALE[GameScreen2.chapterIndex << 1] / 100, 350, 0, 0, 0, GameConstants.CHAPTER_KILL_EXP[0],
									140 * GameConstants.CHAPTER_ENEMY_SCALE[(GameScreen2.chapterIndex << 1) + 1] / 100, 0);
							setSize(15, 35);
							break;
						case 16:
							initStats(400 * GameConstants.CHAPTER_ENEMY_SCALE[GameScreen2.chapterIndex << 1] / 100, 500, 0, 0, 0, GameConstants.CHAPTER_KILL_EXP[0],
									200 * GameConstants.CHAPTER_ENEMY_SCALE[(GameScreen2.chapterIndex << 1) + 1] / 100, 0);
							setSize(22, 50);
							break;
						case 17:
							initStats(320 * GameConstants.CHAPTER_ENEMY_SCALE[GameScreen2.chapterIndex << 1] / 100, 500, 0, 0, 0, GameConstants.CHAPTER_KILL_EXP[0],
									180 * GameConstants.CHAPTER_ENEMY_SCALE[(GameScreen2.chapterIndex << 1) + 1] / 100, 0);
							setSize(32, 45);
							break;
						default:
							break;
						}
						aggro = false;
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 35:
					// Windup of 6 ticks before an attack.
					this.advanceAnim(1 + this.facing, true);
					this.counter++;
					if (this.counter > 5) {
						this.counter = 0;
						this.setState(4);
						return;
					}
					break mainSwitch;
				case 36:
					this.advanceAnim(1 + this.facing, true);
					this.counter++;
					if (this.counter > 12) {
						this.counter = 0;
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 37:
					// Plays a non-looping animation and, once it has ended, waits 11 more ticks
					// before standing.
					if (this.advanceAnim(5 + this.facing, false)) {
						this.counter++;
						if (this.counter > 10) {
							this.counter = 0;
							this.setState(2);
							return;
						}
					}
					break mainSwitch;
				default:
					break typeSwitch;
				}
			// Boss type 12. Every branch ends with clampToMap, keeping the boss inside the map.
			case 12:
				switch (this.state) {
				case 1:
					this.setState(2);
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					break;
				case 2:
					evadeFlag = false;
					setSize(28, 48);
					this.advanceAnim(1 + this.facing, true);
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					// Within attackRange and 48 px vertically, the boss attacks after 9 ticks of
					// staying in range.
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange, 0) && Draw.inRange(this.posY, GameState.hero.posY, 48, 0)) {
						this.counter++;
						if (this.counter > 8) {
							this.counter = 0;
							this.setState(4);
						}
						break;
					}
					// When the vertical test with 50 and mode 1 holds, a hero passing the mode-1
					// test for chaseRange + 30 makes the boss walk. Otherwise every 11th tick
					// stores prevY and rolls: walk, a low-HP special, or state 29. Low HP means
					// under a third of max: with stats[1] 900, under 300. Stage 5 then uses state
					// 32 and other stages 36.
					if (Draw.inRange(this.posY, GameState.hero.posY, 50, 1)) {
						if (Draw.inRange(this.posX, GameState.hero.posX, chaseRange + 30, 1)) {
							this.setState(3);
							break;
						}
						stepCount++;
						if (stepCount > 10) {
							stepCount = 0;
							prevY = this.posY;
							if (Draw.random(0, 2) == 1) {
								this.setState(3);
								break;
							}
							if (stats[0] < stats[1] / 3) {
								if (GameScreen2.stageId != 5) {
									this.setState(36);
									break;
								}
								this.setState(32);
								break;
							}
							this.setState(29);
						}
						break;
					}
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange, 1)) {
						this.setState(3);
					}
					break;
				case 3:
					this.advanceAnim(3 + this.facing, true);
					if (GameState.hero.posY == this.posY) {
						this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					}
					this.velocityX = (short) (this.facing == 0 ? speed : -speed);
					moveBy(this.velocityX, 0);
					// Walking reverses when the boss comes within one width of either view edge.
					if (this.posX < ScreenLayout.offsetX + width) {
						this.facing = 0;
					}
					if (this.posX > ScreenLayout.offsetX + 176 - width) {
						this.facing = 1;
					}
					if (Draw.inRange(this.posY, GameState.hero.posY, 50, 1) && Draw.inRange(this.posX, GameState.hero.posX, attackRange + 30, 0)) {
						this.setState(2);
					}
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange, 0) && Draw.inRange(this.posY, GameState.hero.posY, 48, 0)) {
						stepCount++;
						if (stepCount > 5) {
							stepCount = 0;
							this.setState(4);
						}
						break;
					}
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange + 100, 0) && Draw.inRange(this.posY, GameState.hero.posY, 48, 0)
							&& Draw.inRange(this.posX, GameState.hero.posX, attackRange, 1)) {
						this.counter++;
						if (this.counter > 12) {
							this.counter = 0;
							if (Draw.random(0, 2) == 1) {
								if (stats[0] >= stats[1] / 2) {
									this.setState(36);
									break;
								}
								this.setState(7);
								break;
							}
							this.setState(29);
						}
					}
					break;
				case 4:
					if (this.advanceAnim(7 + this.facing, false)) {
						this.setState(2);
					}
					if (this.frameTime == 8) {
						GameScreen2.shakeStrength = 5;
					}
					if (GameState.attackHits(this, GameState.hero)) {
						GameState.hero.knockbackDistance = 10;
						if (evadeFlag && Draw.random(0, 3) == 1) {
							if (stats[0] >= stats[1] / 2) {
								this.setState(36);
								break;
							}
							this.setState(29);
						}
					}
					break;
				case 5:
					// Hurt: on the 2nd tick the boss is pushed 5 px away from the hero. After 6
					// ticks, a random(0, 4) roll of 1 sets evadeFlag and answers with a special
					// state; otherwise it returns to standing, or dies when HP is below 0.
					this.counter++;
					if (this.counter == 2) {
						this.velocityX = (short) (this.posX < GameState.hero.posX ? -5 : 5);
						moveBy(this.velocityX, 0);
					}
					if (this.counter > 5) {
						this.counter = 0;
						if (Draw.random(0, 4) == 1) {
							evadeFlag = true;
							if (stats[0] < stats[1] / 3) {
								if (GameScreen2.stageId != 5) {
									this.setState(29);
								} else {
									this.setState(7);
								}
							} else {
								this.setState(36);
							}
							this.counter = 0;
							break;
						}
						this.counter = 0;
						this.setState(stats[0] < 0 ? 6 : 2);
					}
					break;
				case 6:
					GameScreen2.bossKills++;
					// On stage 4 a defeat plays cutscene 1 through nextState 45 when
					// unlockedChapter equals chapterIndex, and otherwise goes to the loot state
					// 20. Elsewhere the boss clears the stage, drops loot, opens every item of
					// type 228 by setting state 2, and deactivates.
					if (GameScreen2.stageId == 4) {
						if (GameScreen2.unlockedChapter == GameScreen2.chapterIndex) {
							GameScreen2.nextState = 45;
							GameScreen2.cutsceneId = 1;
							break;
						}
						this.setState(20);
						blinkTimer = 0;
						break;
					}
					GameScreen2.bossCleared = true;
					dropLoot();
					for (int k = 0; k < GameState.items.length; k++) {
						if (GameState.items[k].typeId == 228) {
							GameState.items[k].setState(2);
						}
					}
					this.setState(0);
					break;
				case 7:
					this.advanceAnim(35 + this.facing, true);
					break;
				case 10:
					// Waits until the fade alpha is exactly 250, then resets the fade and queues
					// screen state 51.
					if (Draw.fadeAlpha == 250) {
						Draw.fadeAlpha = 0;
						Draw.fadeOut = false;
						GameScreen2.nextState = 51;
					}
					break;
				case 14:
					this.advanceAnim(13 + this.facing, true);
					break;
				case 20:
					// Drops loot once, then waits while nextState is 50, which dropLoot sets on a
					// level-up. After that it starts a fade and goes to state 34, which queues
					// state 51 when the fade is done.
					if (blinkTimer == 0) {
						dropLoot();
						blinkTimer = 1;
					}
					if (GameScreen2.nextState != 50) {
						blinkTimer = 0;
						Draw.fadeOut = true;
						this.setState(34);
					}
					break;
				case 25:
					setSize(28, 48);
					this.advanceAnim(3 + this.facing, true);
					this.velocityX = (short) (this.facing == 0 ? 4 : -4);
					moveBy(this.velocityX, 0);
					break;
				case 26:
					this.advanceAnim(1 + this.facing, true);
					break;
				case 29:
					// Charge: the windup lingers 9 ticks after its animation ends and widens the
					// box to 50x50. The run then moves speed * 5 px per tick for 11 ticks: at
					// speed 4, 20 px per tick and about 220 px in all. Contact deals 100 damage
					// whenever the hero's hurtTimer is 0.
					if (this.advanceAnim(31 + this.facing, false)) {
						this.counter++;
						if (this.counter > 8) {
							this.counter = 0;
							setSize(50, 50);
							this.setState(30);
						}
					}
					break;
				case 30:
					this.velocityX = (short) (this.facing == 0 ? speed : -speed);
					this.advanceAnim(33 + this.facing, true);
					moveBy(this.velocityX * 5, 0);
					if (GameState.overlaps(this, GameState.hero) && GameState.hero.hurtTimer <= 0) {
						GameState.hero.takeDamage(100);
					}
					this.counter++;
					if (this.counter > 10) {
						this.counter = 0;
						this.setState(2);
					}
					clampToMap();
					break;
				case 31:
					this.counter++;
					if (this.counter > 1) {
						this.counter = 0;
						this.setState(2);
					}
					break;
				case 32:
					// Each completed loop fires three projectiles from off-screen on the facing
					// side (left for facing 0) and above the view, scattered by k * random(-30,
					// 30); after the 6th loop the boss stands again.
					if (this.advanceAnim(41 + this.facing, true)) {
						this.counter++;
						if (this.counter > 5) {
							this.counter = 0;
							this.setState(2);
						}
						for (int k = 0; k < 3; k++) {
							GameScreen2.actorManager.fire(503, 2,
									this.facing == 0 ? ScreenLayout.offsetX - 100 + k * Draw.random(-30, 30)
											: ScreenLayout.offsetX + 100 + 176 - k * Draw.random(-30, 30),
									ScreenLayout.offsetY - 50 - k * Draw.random(-30, 30), this.facing, 12, 150);
						}
					}
					break;
				case 34:
					if (Draw.fadeDone) {
						this.setState(0);
						this.counter = 0;
						GameScreen2.nextState = 51;
					}
					break;
				case 36:
					// States 36 and 38 fire one projectile (504) from a width ahead per loop; 36
					// then stands, 38 goes to 26.
					if (this.advanceAnim(35 + this.facing, true)) {
						GameScreen2.actorManager.fire(504, 1, this.facing == 1 ? this.posX - width : this.posX + width,
								this.posY - (height >> 1) + 8, this.facing, 12, 100);
						this.setState(2);
					}
					break;
				case 38:
					if (this.advanceAnim(35 + this.facing, true)) {
						GameScreen2.actorManager.fire(504, 1, this.facing == 1 ? this.posX - width : this.posX + width,
								this.posY - (height >> 1) + 8, this.facing, 12, 100);
						this.setState(26);
					}
					break;
				default:
					break;
				}
				clampToMap();
				return;
			// Boss type 18. Each branch ends with clampToMap.
			case 18:
				switch (this.state) {
				case 2:
					this.advanceAnim(1 + this.facing, true);
					// When the hero is more than the boss's height + 20 px above it, the boss
					// stores its Y and, at low HP, flies to the centre of the view (9).
					if (GameState.hero.posY < this.posY - height - 20) {
						prevY = this.posY;
						if (stats[0] < stats[1] / 3) {
							this.setState(9);
						}
					} else {
						this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
						// At mid range the boss rolls between attack 8, state 36 and state 29;
						// very close it dashes (30); farther away it walks (3), or flies up at low
						// HP.
						if (Draw.inRange(GameState.hero.posX, this.posX, 150, 0) && Draw.inRange(GameState.hero.posX, this.posX, 80, 1)) {
							if (Draw.random(0, 1) == 1) {
								this.setState(8);
							} else if (Draw.random(0, 3) == 1) {
								this.setState(36);
							} else {
								this.setState(29);
							}
						} else if (Draw.inRange(GameState.hero.posX, this.posX, 50, 0)) {
							this.setState(30);
						} else if (Draw.inRange(GameState.hero.posX, this.posX, 150, 1)) {
							if (stats[0] < stats[1] / 3) {
								this.setState(9);
							} else {
								this.setState(3);
							}
						} else if (stats[0] < stats[1] / 3) {
							this.setState(9);
						} else {
							this.setState(3);
						}
					}
					if (this.isFalling()) {
						this.setState(12);
					}
					break;
				case 3:
					this.advanceAnim(3 + this.facing, true);
					this.counter++;
					if (this.counter > 50) {
						this.counter = 0;
						if (Draw.inRange(GameState.hero.posX, this.posX, 30, 0)) {
							this.facing = (byte) (GameState.hero.posX < this.posX ? 0 : 1);
						} else {
							this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
						}
					}
					this.velocityX = (short) (this.facing == 0 ? speed : -speed);
					moveBy(this.velocityX, 0);
					if (Draw.random(0, 10) == 5) {
						this.counter = 0;
						this.setState(2);
					}
					if (this.isFalling()) {
						this.setState(12);
					}
					clampToMap();
					break;
				case 5:
					// After being hurt, a random(0, 5) roll of 2 makes it walk; otherwise it
					// alternates between states 29 and 8 through altAttack.
					if (Draw.random(0, 5) == 2) {
						this.setState(3);
						break;
					}
					if (altAttack == 0) {
						altAttack = 1;
						this.setState(29);
						break;
					}
					altAttack = 0;
					this.setState(8);
					break;
				case 6:
					if (GameState.hero.posX < this.posX) {
						// On defeat the hero and boss turn to face each other, and cutscene 5
						// starts only while both stand on the same posY; until then the boss keeps
						// walking.
						GameState.hero.facing = 0;
						this.facing = 1;
					} else {
						GameState.hero.facing = 1;
						this.facing = 0;
					}
					GameScreen2.bossKills++;
					if (this.posY == GameState.hero.posY) {
						GameScreen2.nextState = 45;
						GameScreen2.cutsceneId = 5;
						break;
					}
					this.setState(3);
					break;
				case 7:
				case 8:
					if (this.advanceAnim(7 + this.facing, true)) {
						this.setState(3);
					}
					if (GameState.attackHits(this, GameState.hero)) {
						GameState.hero.knockbackDistance = 30;
					}
					break;
				case 9:
					this.advanceAnim(35, true);
					// Flies toward the point (offsetX + 88, offsetY + 54) at up to 20 px per axis
					// per tick, then starts the pull (32).
					this.posX = Draw.approach(this.posX, ScreenLayout.offsetX + 88, 20);
					this.posY = Draw.approach(this.posY, ScreenLayout.offsetY + 104 - 50, 20);
					if (this.posX == ScreenLayout.offsetX + 88 && this.posY == ScreenLayout.offsetY + 104 - 50) {
						this.setState(32);
					}
					break;
				case 12:
					this.advanceAnim(1 + this.facing, true);
					moveBy(0, 30);
					break;
				case 19:
					this.setState(3);
					break;
				case 26:
					this.advanceAnim(1 + this.facing, true);
					break;
				case 29:
					this.advanceAnim(31 + this.facing, true);
					this.counter++;
					if (this.counter == 5) {
						GameScreen2.actorManager.fire(507, 1, this.posX, this.posY - (height >> 1), this.facing, 25, 50);
					}
					if (this.counter >= 30) {
						this.counter = 0;
						this.setState(3);
					}
					break;
				case 30:
					this.advanceAnim(7 + this.facing, true);
					// Dash of up to 30 px per tick in ten 3 px steps, switching to attack 7 when
					// it bumps the hero or after 3 ticks.
					for (int k = 0; k < 10; k++) {
						moveBy(this.facing == 0 ? 3 : -3, 0);
						if (GameState.pushApart(this, GameState.hero)) {
							this.setState(7);
						}
					}
					this.counter++;
					if (this.counter > 2) {
						this.counter = 0;
						this.setState(7);
					}
					clampToMap();
					break;
				case 32:
					// pull the hero towards the boss
					this.advanceAnim(36, true);
					GameState.hero.posX += GameState.hero.posX < this.posX ? 3 : -3;
					this.counter++;
					if (this.counter > 30) {
						this.counter = 0;
						this.setState(33);
						// stepCount 64 starts a cycle: state 33 lowers it 10 per tick once its
						// non-looping animation has ended (64, 54, down to -6), state 36 raises it
						// 15 per tick past 64, and state 35 then sinks the boss 10 px per tick
						// back to prevY.
						stepCount = 64;
					}
					break;
				case 33:
					if (this.advanceAnim(37, false)) {
						stepCount -= 10;
						if (stepCount < 0) {
							stepCount = 0;
							this.setState(36);
						}
					}
					// While states 33 and 36 run, a hero within 50 px horizontally takes 100
					// damage whenever his hurtTimer is 0.
					if (Draw.inRange(GameState.hero.posX, this.posX, 50, 0) && GameState.hero.hurtTimer <= 0) {
						GameState.hero.takeDamage(100);
					}
					break;
				case 35:
					this.advanceAnim(1 + this.facing, true);
					this.posY += 10;
					if (this.posY > prevY) {
						this.posY = prevY;
						this.setState(3);
					}
					break;
				case 36:
					this.advanceAnim(37, false);
					stepCount += 15;
					if (stepCount > 64) {
						stepCount = 64;
						this.setState(35);
					}
					if (Draw.inRange(GameState.hero.posX, this.posX, 50, 0) && GameState.hero.hurtTimer <= 0) {
						GameState.hero.takeDamage(100);
					}
					break;
				default:
					break;
				}
				clampToMap();
				return;
			// Types 19 and 20 only animate: 19 can also walk 5 px per tick in state 25, and 20
			// uses animation 1 with no facing offset.
			case 19:
				switch (this.state) {
				case 1:
				case 26:
					this.advanceAnim(1 + this.facing, true);
					return;
				case 25:
					this.advanceAnim(3 + this.facing, true);
					this.posX += this.facing == 1 ? -5 : 5;
					break;
				default:
					break;
				}
				return;
			case 20:
				switch (this.state) {
				case 1:
				case 26:
					this.advanceAnim(1, true);
					break;
				default:
					break;
				}
				return;
			// Boss type 21.
			case 21:
				switch (this.state) {
				case 2:
				case 19:
					if (this.isFalling()) {
						this.setState(13);
					}
					this.advanceAnim(1 + this.facing, true);
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					this.counter++;
					if (this.counter > 5) {
						this.counter = 0;
						this.setState(3);
						return;
					}
					break mainSwitch;
				case 3:
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					this.advanceAnim(3 + this.facing, true);
					this.velocityX = (short) (this.facing == 0 ? speed : -speed);
					moveBy(this.velocityX, 0);
					if (this.isFalling()) {
						this.setState(13);
					}
					if (this.posX < ScreenLayout.offsetX + width) {
						this.facing = 0;
					}
					if (this.posX > ScreenLayout.offsetX + 176 - width) {
						this.facing = 1;
					}
					// When the vertical test with 50 and mode 1 holds, the boss picks spin 7 when
					// random(1, 3) gives 3, else teleport 29. In attackRange it strikes every
					// third tick spent in range, choosing 7 or 4 the same way.
					if (Draw.inRange(this.posY, GameState.hero.posY, 50, 1)) {
						if (Draw.random(1, 3) == 3) {
							this.setState(7);
						} else {
							this.setState(29);
						}
					}
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange, 0)) {
						stepCount++;
						if (stepCount > 2) {
							stepCount = 0;
							if (Draw.random(1, 3) == 3) {
								this.setState(7);
								return;
							}
							this.setState(4);
							return;
						}
					}
					break mainSwitch;
				case 4:
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					if (this.isFalling()) {
						this.setState(13);
					}
					if (this.advanceAnim(7 + this.facing, true)) {
						GameState.hero.knockbackDistance = 10;
						this.setState(2);
					}
					GameState.attackHits(this, GameState.hero);
					return;
				case 5:
					// Hurt lasts 3 ticks. Then a random(0, 3) roll of 1 counterattacks at once
					// with 8 or 9 and sets the hero's knockback to 30.
					this.counter++;
					if (this.counter > 2) {
						this.setState(stats[0] <= 0 ? 6 : 2);
						this.counter = 0;
						if (Draw.random(0, 3) == 1) {
							GameState.hero.knockbackDistance = 30;
							this.setState(Draw.random(0, 1) == 0 ? 8 : 9);
							return;
						}
					}
					break mainSwitch;
				case 6:
					if (GameState.hero.posX < this.posX) {
						GameState.hero.facing = 0;
						this.facing = 1;
					} else {
						GameState.hero.facing = 1;
						this.facing = 0;
					}
					GameScreen2.bossKills++;
					dropLoot();
					this.setState(34);
					return;
				case 7:
				case 9:
					// Spin: the box widens to 100x60 and is restored to 40x50 when the animation
					// loops; between frameTime 23 and 31 the boss also slides at twice velocityX.
					setSize(100, 60);
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					if (this.advanceAnim(35 + this.facing, true)) {
						setSize(40, 50);
						this.setState(2);
					}
					GameState.attackHits(this, GameState.hero);
					if (this.frameTime > 22 && this.frameTime < 32) {
						if (this.isFalling()) {
							this.setState(13);
						}
						moveBy(this.velocityX << 1, 0);
						return;
					}
					break mainSwitch;
				case 8:
				case 29:
					// teleport behind the hero
					if (this.advanceAnim(31 + this.facing, true)) {
						this.setState(30);
						this.prevX = this.posX;
						this.posX = this.facing == 1 ? GameState.hero.posX - (GameState.hero.width >> 1) - (width >> 1)
								: GameState.hero.posX + (GameState.hero.width >> 1) + (width >> 1);
						this.posY = GameState.hero.posY;
						// A teleport target outside the view's X range is rejected, and the boss
						// stays where it was.
						if (this.posX < ScreenLayout.offsetX || this.posX > ScreenLayout.offsetX + 176) {
							this.posX = this.prevX;
						}
						this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
						return;
					}
					break mainSwitch;
				case 13:
					this.advanceAnim(1 + this.facing, true);
					moveBy(0, 25);
					return;
				case 26:
					this.advanceAnim(1 + this.facing, true);
					return;
				case 30:
					if (this.advanceAnim(33 + this.facing, true)) {
						this.setState(3);
					}
					GameState.attackHits(this, GameState.hero);
					return;
				case 31:
					this.counter++;
					if (this.counter > 20) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 34:
					// After defeat, the fade starts 30 ticks later, and screen state 51 is queued
					// once it is done.
					this.counter++;
					if (this.counter == 30) {
						Draw.fadeOut = true;
					}
					if (Draw.fadeDone) {
						this.counter = 0;
						GameScreen2.nextState = 51;
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			// Boss type 22.
			case 22:
				switch (this.state) {
				case 2:
				case 19:
					evadeFlag = false;
					this.advanceAnim(1 + this.facing, true);
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					this.counter++;
					if (this.counter > 8) {
						this.counter = 0;
						this.setState(3);
						return;
					}
					break mainSwitch;
				case 3:
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					this.advanceAnim(3 + this.facing, true);
					this.posX += (short) (this.facing == 0 ? speed : -speed);
					if (this.posX < ScreenLayout.offsetX + width) {
						this.facing = 0;
					}
					if (this.posX > ScreenLayout.offsetX + 176 - width) {
						this.facing = 1;
					}
					// When the vertical test with height - 5 and mode 1 holds, a random(0, 5) roll
					// of 1 starts a shot (29); otherwise prevY is stored and pulseRadius restarts.
					// On its level it attacks within 50 px, may shoot between 50 and 120 px, and
					// beyond 120 starts the volley (30).
					if (Draw.inRange(this.posY, GameState.hero.posY, height - 5, 1)) {
						if (Draw.random(0, 5) == 1) {
							this.setState(29);
						} else {
							prevY = this.posY;
							targetPos = new short[2];
							targetPos[0] = (short) (ScreenLayout.offsetX + 88);
							targetPos[1] = (short) (ScreenLayout.offsetY + 104);
							pulseRadius = 0;
						}
					} else {
						if (Draw.inRange(this.posX, GameState.hero.posX, 50, 0)) {
							this.setState(4);
						}
						if (Draw.inRange(this.posX, GameState.hero.posX, 120, 0) && Draw.inRange(this.posX, GameState.hero.posX, 50, 1)
								&& Draw.random(0, 5) == 1) {
							this.setState(29);
						}
						if (Draw.inRange(this.posX, GameState.hero.posX, 120, 1)) {
							this.setState(30);
						}
					}
					clampToMap();
					return;
				case 4:
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					if (this.advanceAnim(7 + this.facing, true)) {
						GameState.hero.knockbackDistance = 10;
						this.setState(2);
					}
					GameState.attackHits(this, GameState.hero);
					return;
				case 5:
					// Hurt: each tick a random(0, 3) roll of 1 sets evadeFlag and answers with
					// state 29 or 30; otherwise it stands, or dies when HP is below 0.
					this.counter++;
					if (this.counter == 2) {
						this.velocityX = (short) (this.posX < GameState.hero.posX ? -5 : 5);
						moveBy(this.velocityX, 0);
					}
					if (Draw.random(0, 3) == 1) {
						evadeFlag = true;
						this.setState(Draw.random(0, 1) == 0 ? 29 : 30);
						return;
					}
					this.setState(stats[0] < 0 ? 6 : 2);
					return;
				case 6:
					if (GameState.hero.posX < this.posX) {
						GameState.hero.facing = 0;
						this.facing = 1;
					} else {
						GameState.hero.facing = 1;
						this.facing = 0;
					}
					this.advanceAnim(1 + this.facing, true);
					// Defeat sets up cutscene 19 through cutscenePending and parks the boss in
					// state 11, which only animates.
					GameScreen2.cutscenePending = true;
					GameScreen2.cutsceneId = 19;
					GameScreen2.bossKills++;
					this.setState(11);
					return;
				case 11:
					this.advanceAnim(1 + this.facing, true);
					return;
				case 14:
					this.advanceAnim(1 + this.facing, true);
					die();
					this.setState(0);
					break;
				case 23:
					this.advanceAnim(3 + this.facing, true);
					this.counter++;
					if (this.counter > Draw.random(5, 10)) {
						this.counter = 0;
						this.setState(3);
						this.facing = (byte) Draw.random(0, 1);
					}
					if (this.posX < ScreenLayout.offsetX + width) {
						this.facing = 0;
					}
					if (this.posX > ScreenLayout.offsetX + 176 - width) {
						this.facing = 1;
					}
					this.posX += (short) (this.facing == 0 ? speed : -speed);
					return;
				case 25:
					this.advanceAnim(5 + this.facing, true);
					this.posX += (short) (this.facing == 0 ? speed : -speed);
					return;
				case 26:
					if (GameScreen2.stageId == 29) {
						this.advanceAnim(9, true);
						return;
					}
					this.advanceAnim(1 + this.facing, true);
					return;
				case 29:
					if (this.advanceAnim(31 + this.facing, true)) {
						this.setState(23);
						GameScreen2.actorManager.fire(510, 1, this.facing == 1 ? this.posX - width : this.posX + width,
								this.posY - (height >> 1), this.facing, 30, 100);
						this.facing = (byte) Draw.random(0, 1);
						return;
					}
					break mainSwitch;
				case 30:
					// Volley: once the animation ends, each tick fires a projectile (510, variant
					// 2) at a random point at least 80 px inside the view; after 12 ticks in all
					// the boss wanders (23).
					if (this.advanceAnim(33 + this.facing, false)) {
						GameScreen2.actorManager.fire(510, 2, Draw.random(ScreenLayout.offsetX + 80, ScreenLayout.offsetX + 176 - 80),
								Draw.random(ScreenLayout.offsetY + 80, ScreenLayout.offsetY + 208 - 80), 0, 30, 100);
					}
					if (this.counter++ > 10) {
						this.counter = 0;
						this.setState(23);
						this.facing = (byte) Draw.random(0, 1);
						return;
					}
					break mainSwitch;
				case 31:
					this.counter++;
					if (this.counter > 20) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			// Boss type 23. Its standing logic matches boss 12, but the specials are states 29 and
			// 33.
			case 23:
				switch (this.state) {
				case 1:
					this.setState(2);
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					return;
				case 2:
					evadeFlag = false;
					this.advanceAnim(5 + this.facing, true);
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange, 0) && Draw.inRange(this.posY, GameState.hero.posY, 48, 0)) {
						this.counter++;
						if (this.counter > 8) {
							this.counter = 0;
							this.setState(4);
							return;
						}
						break mainSwitch;
					}
					if (Draw.inRange(this.posY, GameState.hero.posY, 50, 1)) {
						if (Draw.inRange(this.posX, GameState.hero.posX, chaseRange + 30, 1)) {
							this.setState(3);
							return;
						}
						stepCount++;
						if (stepCount > 10) {
							stepCount = 0;
							prevY = this.posY;
							if (Draw.random(0, 2) == 1) {
								this.setState(29);
								return;
							}
							this.setState(33);
							return;
						}
						break mainSwitch;
					}
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange, 1)) {
						this.setState(3);
						return;
					}
					break mainSwitch;
				case 3:
					this.advanceAnim(3 + this.facing, true);
					if (GameState.hero.posY == this.posY) {
						this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					}
					this.velocityX = (short) (this.facing == 0 ? speed : -speed);
					moveBy(this.velocityX, 0);
					if (this.posX < ScreenLayout.offsetX + width) {
						this.facing = 0;
					}
					if (this.posX > ScreenLayout.offsetX + 176 - width) {
						this.facing = 1;
					}
					if (Draw.inRange(this.posY, GameState.hero.posY, 50, 1) && Draw.inRange(this.posX, GameState.hero.posX, attackRange + 30, 0)) {
						this.setState(2);
					}
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange, 0) && Draw.inRange(this.posY, GameState.hero.posY, 48, 0)) {
						stepCount++;
						if (stepCount > 5) {
							stepCount = 0;
							this.setState(4);
							return;
						}
						break mainSwitch;
					}
					if (Draw.inRange(this.posX, GameState.hero.posX, attackRange + 100, 0) && Draw.inRange(this.posY, GameState.hero.posY, 48, 0)
							&& Draw.inRange(this.posX, GameState.hero.posX, attackRange, 1)) {
						this.counter++;
						if (this.counter > 12) {
							this.counter = 0;
							this.setState(32);
							return;
						}
					}
					break mainSwitch;
				case 4:
					if (this.advanceAnim(7 + this.facing, false)) {
						this.setState(2);
					}
					if (this.frameTime == 8) {
						GameScreen2.shakeStrength = 5;
					}
					if (GameState.attackHits(this, GameState.hero)) {
						GameState.hero.knockbackDistance = 10;
						// A hit landed while evadeFlag is set follows up at once with a projectile
						// attack (32).
						if (evadeFlag) {
							this.setState(32);
							return;
						}
					}
					break mainSwitch;
				case 5:
					// Hurt lasts 6 ticks, then a random(0, 3) roll of 1 sets evadeFlag and attacks
					// again with 32 or 4.
					this.counter++;
					if (this.counter == 2) {
						this.velocityX = (short) (this.posX < GameState.hero.posX ? -5 : 5);
						moveBy(this.velocityX, 0);
					}
					if (this.counter > 5) {
						this.counter = 0;
						if (Draw.random(0, 3) == 1) {
							evadeFlag = true;
							this.setState(Draw.random(0, 1) == 0 ? 32 : 4);
							return;
						}
						this.setState(stats[0] < 0 ? 6 : 2);
						return;
					}
					break mainSwitch;
				case 6:
					if (GameState.hero.posX < this.posX) {
						GameState.hero.facing = 0;
						this.facing = 1;
					} else {
						GameState.hero.facing = 1;
						this.facing = 0;
					}
					GameScreen2.bossKills++;
					dropLoot();
					this.setState(34);
					return;
				case 7:
					this.advanceAnim(21 + this.facing, true);
					// Dropping slam: three 15 px steps per tick, each testing the hero
					// (attackPower damage, knockback 20). Passing prevY lands the boss there, with
					// dust, screen shake and recovery state 8.
					for (int k = 0; k < 3; k++) {
						this.posY += 15;
						if (GameState.overlaps(this, GameState.hero) && GameState.hero.hurtTimer <= 0) {
							GameState.hero.takeDamage(attackPower);
							GameState.hero.knockbackDistance = 20;
						}
					}
					if (this.posY > prevY) {
						this.posY = prevY;
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 403, 1, this.facing,
								this.facing == 1 ? this.posX + 4 : this.posX - 4, this.posY + 3);
						this.setState(8);
						GameScreen2.shakeStrength = 5;
						return;
					}
					break mainSwitch;
				case 8:
					if (this.advanceAnim(33 + this.facing, true)) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 13:
					this.posY += 30;
					if (this.posY > prevY) {
						this.posY = prevY;
						this.setState(3);
						break;
					}
					break mainSwitch;
				case 14:
					this.advanceAnim(13 + this.facing, true);
					return;
				case 25:
					this.advanceAnim(GameScreen2.stageId == 21 ? 2 : 3 + this.facing, true);
					this.velocityX = (short) (this.facing == 0 ? 4 : -4);
					moveBy(this.velocityX, 0);
					return;
				case 26:
					this.advanceAnim((GameScreen2.stageId == 47 ? 5 : 1) + this.facing, true);
					return;
				case 29:
					// Crouch: once the animation ends, dust spawns every tick; after 9 of these
					// ticks the box becomes 50x65, prevY is stored and the rise (30) starts.
					if (this.advanceAnim(15 + this.facing, false)) {
						this.counter++;
						if (this.counter > 8) {
							this.counter = 0;
							setSize(50, 65);
							this.setState(30);
							prevY = this.posY;
						}
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 403, 1, this.facing,
								this.facing == 1 ? this.posX + 4 : this.posX - 4, this.posY + 3);
						return;
					}
					break mainSwitch;
				case 30:
					// Rise at 30 px per tick with 100 contact damage. Above the view, 120 px past
					// its top edge, the boss jumps to the hero's X and starts the slam (7).
					for (int k = 0; k < 3; k++) {
						this.posY -= 10;
						if (GameState.overlaps(this, GameState.hero) && GameState.hero.hurtTimer <= 0) {
							GameState.hero.takeDamage(100);
							GameState.hero.knockbackDistance = 20;
						}
					}
					this.advanceAnim(17 + this.facing, true);
					if (this.posY < ScreenLayout.offsetY - 120) {
						this.posX = GameState.hero.posX;
						this.setState(7);
						return;
					}
					break mainSwitch;
				case 31:
					this.counter++;
					if (this.counter > 20) {
						this.counter = 0;
						this.setState(33);
						return;
					}
					break mainSwitch;
				case 32:
					if (this.advanceAnim(31 + this.facing, true)) {
						this.setState(2);
					}
					if (this.frameTime == 5) {
						GameScreen2.actorManager.fire(512, 1, this.facing == 1 ? this.posX - width - 10 : this.posX + width + 10,
								this.posY, this.facing, 15, attackPower);
						return;
					}
					break mainSwitch;
				case 33:
					if (this.advanceAnim(35 + this.facing, true)) {
						this.setState(2);
					}
					// From frameTime 10 on, two falling projectiles (512, variants 7 and 9) spawn
					// per tick at random X along the top of the view; on frameTime 10 itself there
					// is dust and a strong shake.
					if (this.frameTime > 9) {
						GameScreen2.actorManager.fire(512, 7, Draw.random(ScreenLayout.offsetX, ScreenLayout.offsetX + 176),
								ScreenLayout.offsetY - 10, this.facing, 25, 20);
						GameScreen2.actorManager.fire(512, 9, Draw.random(ScreenLayout.offsetX, ScreenLayout.offsetX + 176),
								ScreenLayout.offsetY - 10, this.facing, 25, 20);
					}
					if (this.frameTime == 10) {
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 403, 1, this.facing,
								this.facing == 1 ? this.posX + 4 : this.posX - 4, this.posY + 3);
						GameScreen2.shakeStrength = 8;
						return;
					}
					break mainSwitch;
				case 34:
					this.counter++;
					if (this.counter == 30) {
						Draw.fadeOut = true;
					}
					if (Draw.fadeDone) {
						this.counter = 0;
						this.setState(0);
						GameScreen2.nextState = 51;
						return;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			// Boss type 24.
			case 24:
				switch (this.state) {
				case 2:
				case 31:
					// Floats upward 5 px per tick while below offsetY + 10, and after 20 ticks
					// starts tracking the hero.
					this.advanceAnim(1, true);
					this.counter++;
					if (this.counter >= 20) {
						this.counter = 0;
						this.setState(3);
					}
					if (this.posY > ScreenLayout.offsetY + 10) {
						this.posY -= 5;
						return;
					}
					break mainSwitch;
				case 3:
					// Tracks the hero's X at twice its speed; within 30 px it winds up (35).
					// Sinking below offsetY + 10 sends it back to rising (12).
					if (this.posY > ScreenLayout.offsetY + 10) {
						this.setState(12);
					}
					this.advanceAnim(1, true);
					this.posX = Draw.approach(this.posX, GameState.hero.posX, speed << 1);
					if (Draw.inRange(this.posX, GameState.hero.posX, 30, 0)) {
						this.setState(35);
						return;
					}
					break mainSwitch;
				case 4:
					this.advanceAnim(1, true);
					// Slam: drops 40 px per tick to offsetY + 50 and holds there for 21 ticks
					// before rising (12). Damage is checked only on the tick counter equals 2,
					// against a hero within 60 px.
					this.posY += 40;
					if (this.posY > ScreenLayout.offsetY + 50) {
						this.posY = ScreenLayout.offsetY + 50;
						this.counter++;
						if (this.counter > 20) {
							this.counter = 0;
							this.setState(12);
						}
					}
					if (this.counter == 2 && this.posY == ScreenLayout.offsetY + 50 && Draw.inRange(this.posX, GameState.hero.posX, 60, 0)) {
						if (GameState.hero.hurtTimer <= 0) {
							GameState.hero.takeDamage(attackPower);
							this.facing = (byte) (this.posX < GameState.hero.posX ? 1 : 0);
							GameState.hero.knockbackDistance = 20;
						}
						GameScreen2.shakeStrength = 5;
						return;
					}
					break mainSwitch;
				case 5:
					this.advanceAnim(1, true);
					if (Draw.random(0, 5) == 1) {
						this.setState(stats[0] <= 0 ? 6 : 2);
						return;
					}
					this.setState(stats[0] <= 0 ? 6 : 2);
					return;
				case 6:
					GameScreen2.bossKills++;
					this.advanceAnim(1, true);
					GameScreen2.cutsceneId = 18;
					GameScreen2.cutscenePending = true;
					GameScreen2.bossDefeated = true;
					return;
				case 7:
					// No exit from this state is coded here; draw moves the boss to state 2 once
					// drawWarp reports the warp done.
					this.advanceAnim(9, false);
					if (this.frameTime >= 6 && Draw.inRange(this.posX, GameState.hero.posX, 30, 0) && GameState.hero.hurtTimer <= 0) {
						GameState.hero.takeDamage(attackPower);
						this.facing = (byte) (this.posX < GameState.hero.posX ? 1 : 0);
						GameState.hero.knockbackDistance = 20;
						break;
					}
					break mainSwitch;
				case 12:
					this.advanceAnim(1, true);
					this.posY -= 5;
					if (this.posY < ScreenLayout.offsetY + 10) {
						this.posY = ScreenLayout.offsetY + 10;
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 25:
					return;
				case 26:
					this.advanceAnim(1, true);
					return;
				case 29:
					// Once the animation ends, three shots (511: straight down, down and right,
					// down and left) fire when counter is 0, 10 and 20, so the boss goes back to
					// floating after 21 ticks.
					if (this.advanceAnim(9, false)) {
						if (this.counter == 0 || this.counter == 10 || this.counter == 20) {
							GameScreen2.actorManager.fire(511, 3, this.posX, this.posY + 120, 0, 12, 50);
							GameScreen2.actorManager.fire(511, 1, this.posX, this.posY + 120, 0, 12, 50);
							GameScreen2.actorManager.fire(511, 2, this.posX, this.posY + 120, 0, 12, 50);
						}
						this.counter++;
						if (this.counter == 21) {
							this.counter = 0;
							this.setState(2);
							return;
						}
					}
					break mainSwitch;
				case 35:
					this.advanceAnim(1, true);
					this.counter++;
					if (this.counter > 5) {
						this.counter = 0;
						// A first random(0, 2) roll of 1 picks state 7, a second roll of 2 picks
						// state 29, and anything else picks the slam (4).
						if (Draw.random(0, 2) == 1) {
							this.setState(7);
							return;
						}
						if (Draw.random(0, 2) == 2) {
							this.setState(29);
							return;
						}
						this.setState(4);
						return;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			default:
				break;
			}
			return;

		case 2:
			// Scene objects (category 2).
			itemSwitch: switch (this.typeId) {
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 240:
				switch (this.state) {
				case 1:
					// Pickups take a 30x30 box on their first tick and are collected on the tick
					// the hero overlaps them.
					if (this.width == 0) {
						this.setSize(30, 30);
					}
					this.advanceAnim(1, true);
					if (GameState.overlaps(this, GameState.hero)) {
						this.setState(6);
						return;
					}
					break mainSwitch;
				case 6:
					// Collecting deactivates the pickup first. Types 202 to 205 add one potion to
					// slots 3 to 0. Types 206 to 209 raise a hero stat and count as a treasure and
					// a gem: 206 adds attack, 207 adds 20 to stats[2] and [3], 208 adds 50 HP and
					// max HP, 209 adds crit. Type 240 unlocks the bonus.
					this.setState(0);
					switch (this.typeId) {
					case 202:
						GameScreen2.addCount(3, GameScreen2.potions, 1);
						break;
					case 203:
						GameScreen2.addCount(2, GameScreen2.potions, 1);
						break;
					case 204:
						GameScreen2.addCount(1, GameScreen2.potions, 1);
						break;
					case 205:
						GameScreen2.addCount(0, GameScreen2.potions, 1);
						break;
					case 206:
						GameState.hero.attackPower += 10;
						GameScreen2.chapterTreasures++;
						GameScreen2.gemsObtained++;
						break;
					case 207:
						GameState.hero.stats[2] += 20;
						GameState.hero.stats[3] += 20;
						GameScreen2.chapterTreasures++;
						GameScreen2.gemsObtained++;
						break;
					case 208:
						GameState.hero.stats[0] += 50;
						GameState.hero.stats[1] += 50;
						GameScreen2.chapterTreasures++;
						GameScreen2.gemsObtained++;
						break;
					case 209:
						GameState.hero.critRate += 10;
						GameScreen2.chapterTreasures++;
						GameScreen2.gemsObtained++;
						break;
					case 210:
					case 211:
					case 212:
						if (this.width == 0) {
							this.setSize(40, 5);
						}
						if (GameScreen2.stageId >= 42) {
						}
						break;
					case 240:
						GameScreen2.bonusUnlocked = true;
						break;
					default:
						break;
					}
					GameScreen2.actorManager.showMessage(GameState.messageFor(this.typeId));
					// A pickup wired to target 227 is redirected to 229 before the event fires.
					if (eventTarget == 227) {
						eventTarget = 229;
					}
					if (eventTarget != -1) {
						GameScreen2.actorManager.triggerEvent(eventTarget, eventId, eventAction);
						break itemSwitch;
					}
					break mainSwitch;
				default:
					break itemSwitch;
				}
			// Doors and gates: in state 1 they block the hero and every enemy not in state 31.
			// Type 228 shows its message when it blocks the hero and hintId is set, and checks
			// enemiesRemaining while it lies fully in view. Other doors show theirs only when no
			// enemies remain and lootId is not -1.
			case 216:
			case 226:
			case 227:
			case 228:
			case 229:
				switch (this.state) {
				case 1:
					this.setSize(20, 80);
					this.advanceAnim(1, true);
					for (int k = 0; k < GameScreen2.actorManager.enemies.length; k++) {
						if (GameScreen2.actorManager.enemies[k].state != 31) {
							GameState.blocks(this, GameScreen2.actorManager.enemies[k]);
						}
					}
					if (this.typeId == 228) {
						if (GameState.blocks(this, GameState.hero) && hintId != -1) {
							GameScreen2.actorManager.showMessage(GameState.messageFor(this.typeId));
						}
						if (this.posX - (width >> 1) >= ScreenLayout.offsetX - 5 && this.posX + (width >> 1) <= ScreenLayout.offsetX + 176 + 5
								&& this.posY - height >= ScreenLayout.offsetY && this.posY <= ScreenLayout.offsetY + 208) {
							GameScreen2.actorManager.enemiesRemaining();
							return;
						}
						break mainSwitch;
					}
					if (GameState.blocks(this, GameState.hero) && !GameScreen2.actorManager.enemiesRemaining() && lootId != -1) {
						GameScreen2.actorManager.showMessage(GameState.messageFor(this.typeId));
						return;
					}
					break mainSwitch;
				case 2:
				case 6:
					// Opening (2, 6) keeps blocking the hero until the non-looping animation ends;
					// state 3 plays a one-shot animation, moves to 6, and blocks meanwhile.
					if (!this.advanceAnim(3, false)) {
						GameState.blocks(this, GameState.hero);
						break;
					}
					break mainSwitch;
				case 3:
					if (this.advanceAnim(1, false)) {
						this.setState(6);
					}
					GameState.blocks(this, GameState.hero);
					return;
				default:
					break;
				}
				return;
			case 217:
				// Switch: in state 1 it takes the hero's attacks. Once a hit puts it in state 5 or
				// 6, its animation leads to state 3; 11 ticks after that animation ends, it fires
				// its event once, shows its message and rests in 10.
				switch (this.state) {
				case 1:
					this.advanceAnim(1, true);
					if (this.width == 0) {
						this.setSize(24, 24);
					}
					GameState.attackHits(GameState.hero, this);
					return;
				case 3:
					if (this.advanceAnim(2, false)) {
						this.counter++;
						if (this.counter > 10) {
							this.counter = 0;
							this.setState(10);
							System.out.println("targetObject==" + eventTarget);
							System.out.println("targetId==" + eventId);
							System.out.println("runEvent==" + eventAction);
							System.out.println("________________________");
							GameScreen2.actorManager.triggerEvent(eventTarget, eventId, eventAction);
							GameScreen2.actorManager.showMessage(GameState.messageFor(this.typeId));
							return;
						}
					}
					break mainSwitch;
				case 5:
				case 6:
					if (this.advanceAnim(2, true)) {
						this.setState(3);
						return;
					}
					break mainSwitch;
				case 10:
					this.advanceAnim(2, false);
					break;
				default:
					break;
				}
				return;
			case 219:
				// Breakable obstacle: it blocks the hero and takes his attacks; after a hit, two
				// animations lead to deactivation.
				switch (this.state) {
				case 1:
					if (this.width == 0) {
						this.setSize(25, 75);
					}
					this.advanceAnim(1, true);
					GameState.blocks(this, GameState.hero);
					GameState.attackHits(GameState.hero, this);
					return;
				case 5:
					if (this.advanceAnim(1, true)) {
						this.setState(6);
						return;
					}
					break mainSwitch;
				case 6:
					if (this.advanceAnim(2, false)) {
						this.setState(0);
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 220:
				switch (this.state) {
				case 1:
				case 2:
				case 5:
					// Turret: its first tick gives it a 20x80 box and 500 HP. While the hero stays
					// within 150 px and his height vertically, it fires after 11 ticks.
					if (this.width == 0) {
						this.setSize(20, 80);
						stats[0] = 500;
					}
					this.advanceAnim(1, true);
					if (Draw.inRange(GameState.hero.posX, this.posX, 150, 0) && Draw.inRange(GameState.hero.posY, this.posY, GameState.hero.height, 0)) {
						this.counter++;
						if (this.counter > 10) {
							this.counter = 0;
							this.setState(4);
						}
					}
					GameState.attackHits(GameState.hero, this);
					return;
				case 4:
					this.facing = (byte) (GameState.hero.posX < this.posX ? 1 : 0);
					if (this.advanceAnim(2 + this.facing, true)) {
						// Shot power is 50 + (chapterIndex + 1) * 4, for example 58 in chapter 1;
						// the shot starts 25 px beyond the turret's edge on the side facing the
						// hero.
						GameScreen2.actorManager.fire(505, 1, this.facing == 1 ? this.posX - (width >> 1) - 25 : this.posX + (width >> 1) + 25,
								this.posY - (height >> 1) - 4, this.facing, 15, 50 + (GameScreen2.chapterIndex + 1 << 2));
						this.setState(1);
					}
					GameState.attackHits(GameState.hero, this);
					return;
				case 6:
					// When destroyed it scatters 4 to 8 debris effects (406) inside a box twice
					// its size.
					if (this.advanceAnim(4, true)) {
						this.setState(0);
						int pieces = Draw.random(4, 8);
						for (int k = 0; k < pieces; k++) {
							GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 406, 1, 0,
									Draw.random(this.posX - width, this.posX + width), Draw.random(this.posY - height, this.posY));
						}
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 221:
				// Dropper: each cycle fires one falling shot (506) on the first end of the state 2
				// animation, waits 4 ticks, rests 31 ticks in state 3, then starts again; any
				// other state resets it to 1.
				switch (this.state) {
				case 1:
					if (this.advanceAnim(1, true)) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 2:
					if (this.advanceAnim(2, false)) {
						if (this.counter == 0) {
							GameScreen2.actorManager.fire(506, 1, this.posX, this.posY + 20, 0, 18, 30);
						}
						this.counter++;
						if (this.counter > 3) {
							this.counter = 0;
							this.setState(3);
							return;
						}
					}
					break mainSwitch;
				case 3:
					this.advanceAnim(1, true);
					this.counter++;
					if (this.counter > 30) {
						this.counter = 0;
						this.setState(1);
						return;
					}
					break mainSwitch;
				default:
					this.setState(1);
					return;
				}
			case 222:
				// Animation ids follow the state: 222 plays 3 - state and 224 plays the state
				// number itself.
				this.advanceAnim(3 - this.state, true);
				return;
			case 223:
				// Patrolling hazard that moves speed px per tick between patrolBounds without
				// collision. Contact deals 20 + (chapterIndex + 1) * 4, which is 24 in chapter 0,
				// with knockback 15.
				if (this.width == 0) {
					this.setSize(20, 32);
				}
				this.advanceAnim(1, true);
				if (patrolBounds[0] < patrolBounds[2]) {
					if (this.posX >= patrolBounds[2]) {
						this.facing = 1;
					}
					if (this.posX <= patrolBounds[0]) {
						this.facing = 0;
					}
				} else {
					if (this.posX >= patrolBounds[0]) {
						this.facing = 1;
					}
					if (this.posX <= patrolBounds[2]) {
						this.facing = 0;
					}
				}
				this.posX += this.facing == 1 ? -speed : speed;
				if (GameState.hero.hurtTimer <= 0 && GameState.overlaps(this, GameState.hero)) {
					GameState.hero.takeDamage(20 + (GameScreen2.chapterIndex + 1 << 2));
					GameState.hero.knockbackDistance = 15;
					return;
				}
				break mainSwitch;
			case 224:
				this.advanceAnim(this.state, true);
				return;
			case 225:
				switch (this.state) {
				case 1:
					this.advanceAnim(1, true);
					if (GameState.overlaps(this, GameState.hero)) {
						this.setState(6);
						return;
					}
					break mainSwitch;
				case 6:
					// Collectible that only adds to collectedItems.
					GameScreen2.collectedItems++;
					this.setState(0);
					break;
				default:
					break;
				}
				return;
			case 230:
				// Trap whose power grows with the chapter: 25 in chapter 0. It cycles 1 to 3 to 1,
				// or 2 to 4 to 2, resting 21 ticks each time and hitting only in 3 and 4.
				this.attackPower = 20 + (GameScreen2.chapterIndex + 1) * 5;
				switch (this.state) {
				case 1:
					this.advanceAnim(1, true);
					this.counter++;
					if (this.counter > 20) {
						this.counter = 0;
						this.setState(3);
						return;
					}
					break mainSwitch;
				case 2:
					this.advanceAnim(3, true);
					this.counter++;
					if (this.counter > 20) {
						this.counter = 0;
						this.setState(4);
						return;
					}
					break mainSwitch;
				case 3:
					if (this.advanceAnim(2, true)) {
						this.setState(1);
					}
					GameState.attackHits(this, GameState.hero);
					return;
				case 4:
					if (this.advanceAnim(4, true)) {
						this.setState(2);
					}
					GameState.attackHits(this, GameState.hero);
					break;
				default:
					break;
				}
				return;
			case 231:
				switch (this.state) {
				case 1:
					this.advanceAnim(1, true);
					if (GameState.overlaps(this, GameState.hero)) {
						// nearSavePoint follows overlap every tick; draw shows the save prompt
						// while it is set.
						GameScreen2.nearSavePoint = true;
						return;
					}
					GameScreen2.nearSavePoint = false;
					break;
				default:
					break;
				}
				return;
			case 232:
				switch (this.state) {
				case 1:
					// Altar: a hero attack starts activation; 6 ticks later it goes to 3, and the
					// activation is counted. Each of the first six activations shows the altar
					// message, and the seventh and later show message -5.
					if (this.width == 0) {
						this.setSize(38, 56);
					}
					this.advanceAnim(1, true);
					if (GameState.attackHits(GameState.hero, this)) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 2:
				case 6:
					this.advanceAnim(2, true);
					this.counter++;
					if (this.counter > 5) {
						this.counter = 0;
						this.setState(3);
						if (++GameScreen2.altarCount < 7) {
							GameScreen2.actorManager.showMessage(GameState.messageFor(this.typeId));
							return;
						}
						GameScreen2.actorManager.showMessage(GameState.messageFor(-5));
						return;
					}
					break mainSwitch;
				case 3:
					this.advanceAnim(2, true);
					break;
				default:
					break;
				}
				return;
			case 234:
				this.advanceAnim(1, true);
				return;
			case 235:
				this.advanceAnim(1, true);
				return;
			case 236:
				// Beam caster: it follows the hero's X at offsetY + 50 for 100 ticks, then spawns
				// the beam, waits 24 ticks, and closes in on the hero's X at 15 px per tick before
				// starting over.
				switch (this.state) {
				case 1:
					this.advanceAnim(1, true);
					this.counter++;
					if (this.counter == 100) {
						this.counter = 0;
						this.setState(2);
					}
					this.posX = GameState.hero.posX;
					this.posY = ScreenLayout.offsetY + 50;
					return;
				case 2: {
					// take the first free effect slot for the light beam
					int k = 0;
					while (k < GameScreen2.actorManager.effects.length) {
						if (GameScreen2.actorManager.effects == null || GameScreen2.actorManager.effects[k].state != 0) {
							k++;
							continue;
						}
						GameScreen2.actorManager.effects[k].typeId = 410;
						// The beam's width, height and counter must start at 0, because draw uses
						// them as its growth counters.
						GameScreen2.actorManager.effects[k].width = GameScreen2.actorManager.effects[k].height = GameScreen2.actorManager.effects[k].counter = 0;
						GameScreen2.actorManager.effects[k].posX = this.posX;
						GameScreen2.actorManager.effects[k].posY = this.posY;
						GameScreen2.actorManager.effects[k].setState(1);
						break;
					}
					this.setState(3);
					return;
				}
				case 3:
					this.counter++;
					if (this.counter > 23) {
						this.counter = 0;
						this.setState(4);
						return;
					}
					break mainSwitch;
				case 4:
					this.advanceAnim(1, true);
					this.posX = Draw.approach(this.posX, GameState.hero.posX, 15);
					if (this.posX == GameState.hero.posX) {
						this.setState(1);
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 237:
			case 238:
				this.advanceAnim(1, true);
				return;
			case 242:
				this.advanceAnim(1, true);
				// Trigger point: its first tick starts counter at 300, so it is armed at once.
				// Overlap calls soundPlayer.pay(2, canvas) and resets counter; it fires again only
				// after counter has passed 300 once more and the hero has stepped off, which
				// clears pointTriggered.
				if (this.width == 0) {
					this.setSize(5, 5);
					this.counter = 300;
				}
				if (this.counter < 500) {
					this.counter++;
				}
				if (this.counter > 300) {
					if (!GameScreen2.pointTriggered) {
						if (GameState.overlaps(this, GameState.hero)) {
							this.counter = 0;
							GameScreen2.pointTriggered = true;
							GameScreen.pendingAction = 2;
							GameScreen.soundPlayer.pay(GameScreen.pendingAction, GameScreen2.canvas);
							return;
						}
					} else if (!GameState.overlaps(this, GameState.hero)) {
						GameScreen2.pointTriggered = false;
						return;
					}
				}
				break mainSwitch;
			default:
				break;
			}
			return;

		// Effects (category 3).
		case 3:
			switch (this.typeId) {
			case 400:
				// Spark: plays animation state + facing once, then deactivates.
				if (this.advanceAnim(this.state + this.facing, true)) {
					this.setState(0);
					return;
				}
				break mainSwitch;
			case 402:
				// When its animation loops, pendingGold is cleared, soulOrbs rises by one, and the
				// effect ends.
				if (this.advanceAnim(1, true)) {
					GameScreen2.pendingGold = 0;
					GameScreen2.soulOrbs++;
					this.setState(0);
					break;
				}
				break mainSwitch;
			case 403:
				switch (this.state) {
				case 1:
					// One-shot dust; it ends when its non-looping animation does.
					if (this.advanceAnim(1 + this.facing, false)) {
						this.setState(0);
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 404:
				if (this.advanceAnim(1, true)) {
					this.setState(0);
					return;
				}
				break mainSwitch;
			case 405:
				// coin: scatter for a few frames, then fly to the HUD counter
				switch (this.state) {
				case 1:
					this.advanceAnim(1, true);
					this.counter++;
					// Coin: for 5 ticks it drifts by its own velocity. Then its speed grows by 1
					// per tick from 5 (6, 7, 8 and on) as it homes in on the coin target, measured
					// from the view's top-left corner.
					if (this.counter <= 5) {
						this.posX += this.velocityX;
						this.posY += this.velocityY;
						this.speed = 5;
						return;
					}
					this.speed++;
					this.posX = Draw.approach(this.posX, GameScreen2.coinTargetX + ScreenLayout.offsetX, this.speed);
					this.posY = Draw.approach(this.posY, GameScreen2.coinTargetY + ScreenLayout.offsetY, this.speed);
					if (this.posX == GameScreen2.coinTargetX + ScreenLayout.offsetX && this.posY == GameScreen2.coinTargetY + ScreenLayout.offsetY) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 2:
					// Once arrived it is held on the target; when its animation loops it adds 2 to
					// pendingGold. During tutorial steps 6, 9 and 12, that also advances the
					// tutorial and spawns the next marker (408) at the hero.
					this.posY = GameScreen2.coinTargetY + ScreenLayout.offsetY;
					this.posX = GameScreen2.coinTargetX + ScreenLayout.offsetX;
					if (this.advanceAnim(2, true)) {
						GameScreen2.pendingGold += 2;
						this.counter = 0;
						this.speed = 0;
						this.setState(0);
						if (GameScreen2.tutorialStep == 6 || GameScreen2.tutorialStep == 9 || GameScreen2.tutorialStep == 12) {
							GameScreen2.tutorialStep++;
							GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 408, 1, 0, GameState.hero.posX, GameState.hero.posY);
							break;
						}
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 406:
				switch (this.state) {
				case 1:
					// Explosion: every 3 ticks it spawns a smaller puff (variant 2) within 20 px,
					// and it ends after the third puff. Contact deals 50 damage unless the hero is
					// invulnerable or his hurtTimer is still running.
					this.setSize(40, 40);
					this.advanceAnim(this.state + this.facing, true);
					this.counter++;
					if (this.counter > 2) {
						this.counter = 0;
						stepCount++;
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 406, 2, 0,
								this.posX - Draw.random(-20, 20), this.posY - Draw.random(-20, 20));
					}
					if (stepCount > 2) {
						stepCount = 0;
						this.setState(0);
					}
					if (!GameScreen2.heroInvulnerable && GameState.hero.hurtTimer <= 0 && GameState.overlaps(this, GameState.hero)) {
						GameState.hero.takeDamage(50);
						return;
					}
					break mainSwitch;
				case 2:
					if (this.advanceAnim(1 + this.facing, true)) {
						this.setState(0);
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 408:
				// Tutorial marker, used only on stage 0. Touching it opens screen state 47 six
				// ticks later with the next hint, then advances the tutorial counters.
				if (GameScreen2.stageId != 0) {
					this.setState(0);
					return;
				}
				switch (this.state) {
				case 1:
					this.setSize(10, 20);
					this.advanceAnim(1, true);
					if (GameState.overlaps(this, GameState.hero)) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 2:
					this.counter++;
					if (this.counter > 5) {
						this.counter = 0;
						stepCount = 0;
						GameScreen2.nextState = 47;
						GameScreen2.hintIndex = GameScreen2.tutorialPickups;
						GameScreen2.tutorialPickups++;
						GameScreen2.tutorialStep++;
						this.setState(0);
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 410:
				// Beam damage: 100 to a hero within 30 px horizontally once the beam is taller
				// than 200 px.
				if (this.height > 200 && Draw.inRange(this.posX, GameState.hero.posX, 30, 0) && GameState.hero.hurtTimer <= 0) {
					GameState.hero.takeDamage(100);
					return;
				}
				break mainSwitch;
			default:
				break;
			}
			return;

		// Projectiles (category 4).
		case 4:
			switch (this.typeId) {
			case 500:
			case 508:
				switch (this.state) {
				case 1:
					// Types 500 and 508 size themselves on their first tick (500 as 35x2, 508 as
					// 10x10) and start flying (3). Type 500 animates by facing, 508 uses animation
					// 1.
					if (this.typeId == 508) {
						if (this.width == 0) {
							this.width = 10;
							this.height = 10;
						}
					} else if (this.width == 0) {
						this.width = 35;
						this.height = 2;
					}
					this.advanceAnim(this.typeId == 508 ? 1 : this.facing + 1, true);
					this.setState(3);
					return;
				case 2:
					this.advanceAnim(this.typeId == 508 ? 1 : this.facing + 1, true);
					this.counter++;
					if (this.counter > 5) {
						this.counter = 0;
						this.setState(this.typeId == 508 ? 6 : 2);
						return;
					}
					break mainSwitch;
				case 3:
					// On a hit the projectile is pushed half its width away from the hero, the
					// hero is turned to face it and knocked back 20, and the projectile ends (500)
					// or bursts (508).
					this.advanceAnim(this.typeId == 508 ? 1 : this.facing + 1, true);
					this.velocityX = (short) (this.facing == 0 ? speed : -speed);
					if (GameState.overlaps(this, GameState.hero)) {
						this.posX = GameState.hero.posX < this.posX ? this.posX + (width >> 1) : this.posX - (width >> 1);
						GameState.hero.facing = (byte) (this.facing == 0 ? 1 : 0);
						GameState.hero.takeDamage(attackPower);
						GameState.hero.knockbackDistance = 20;
						this.setState(this.typeId == 508 ? 6 : 0);
					}
					this.prevX = this.posX;
					// Type 508 rolls under gravity through moveBy and starts falling (13) off
					// ledges; 500 flies level through moveHorizontal.
					if (this.typeId == 508) {
						moveBy(this.velocityX, 0);
						if (this.isFalling()) {
							this.setState(13);
						}
					} else {
						moveHorizontal(this.velocityX);
					}
					// stopped by a wall
					if (this.prevX == this.posX) {
						this.setState(this.typeId == 508 ? 6 : 0);
					}
					// Type 508 also expires after 16 ticks of flight.
					if (this.typeId == 508) {
						this.counter++;
						if (this.counter > 15) {
							this.counter = 0;
							this.setState(6);
							return;
						}
					}
					break mainSwitch;
				case 6:
					if (this.advanceAnim(2, true)) {
						this.setState(0);
						return;
					}
					break mainSwitch;
				case 13:
					// Falling projectiles drop 10 px per tick while keeping their horizontal
					// speed.
					this.advanceAnim(this.typeId == 508 ? 1 : this.facing + 1, true);
					moveBy(this.velocityX, 10);
					return;
				case 19:
					this.advanceAnim(this.typeId == 508 ? 1 : this.facing + 1, true);
					this.setState(3);
					break;
				default:
					break;
				}
				return;
			case 501:
				switch (this.state) {
				case 1:
					if (this.width == 0) {
						// Type 501 takes a 50x50 box on its first tick and flies diagonally at
						// speed px per axis per tick. Each tick a random(0, 4) roll of 0 tests
						// against a higher random depth (150 to 200 below the view top), and other
						// rolls test 20 to 40 px above the view bottom. Passing the depth ends it
						// in an explosion.
						this.setSize(50, 50);
					}
					this.advanceAnim(1 + this.facing, true);
					this.posX += this.facing == 1 ? -speed : speed;
					this.posY += speed;
					this.counter++;
					if (Draw.random(0, 4) == 0) {
						if (this.posY > Draw.random(ScreenLayout.offsetY + 150, ScreenLayout.offsetY + 200)) {
							this.setState(6);
							return;
						}
						break mainSwitch;
					}
					if (this.posY > Draw.random(ScreenLayout.offsetY + 208 - 40, ScreenLayout.offsetY + 208 - 20)) {
						this.setState(6);
						return;
					}
					break mainSwitch;
				case 6:
					this.setState(0);
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 406, 1, 0, this.posX, this.posY);
					return;
				default:
					return;
				}
			case 503:
				switch (this.state) {
				case 2:
					// Type 503 sizes itself to 40x40 on arming. It then falls and drifts sideways
					// at speed; fall() sets 19 on landing, which becomes the burst state (6) next
					// tick.
					this.advanceAnim(1 + this.facing, true);
					this.setState(3);
					this.setSize(40, 40);
					return;
				case 3:
					this.advanceAnim(1 + this.facing, true);
					if (GameState.overlaps(this, GameState.hero)) {
						GameState.hero.takeDamage(attackPower);
						GameState.hero.knockbackDistance = 10;
						this.setState(6);
					}
					fall(speed);
					moveHorizontal(this.facing == 1 ? -speed : speed);
					return;
				case 6:
					if (this.advanceAnim(3 + this.facing, true)) {
						this.setState(0);
						break;
					}
					break mainSwitch;
				case 19:
					this.setState(6);
					return;
				default:
					break;
				}
				return;
			case 504:
				// Type 504 flies level at speed; a hit turns the hero toward it and ends it, as
				// does leaving the view by more than half its width.
				if (this.width == 0) {
					this.setSize(20, 20);
				}
				this.posX += this.facing == 1 ? -speed : speed;
				this.advanceAnim(1 + this.facing, true);
				if (GameState.overlaps(this, GameState.hero)) {
					GameState.hero.facing = (byte) (1 - this.facing);
					GameState.hero.takeDamage(attackPower);
					this.setState(0);
				}
				if (this.posX >= ScreenLayout.offsetX - (width >> 1) && this.posX <= ScreenLayout.offsetX + 176 + (width >> 1)) {
					break mainSwitch;
				}
				this.setState(0);
				return;
			case 505:
				// Type 505 plays its launch animation in place, then flies. A hit sets knockback
				// 20 and passes through state 19 to inactive.
				switch (this.state) {
				case 1:
					if (this.width == 0) {
						this.setSize(35, 5);
					}
					if (this.advanceAnim(3 + this.facing, true)) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 2:
					this.posX += this.facing == 1 ? -speed : speed;
					this.advanceAnim(3 + this.facing, true);
					if (GameState.overlaps(this, GameState.hero)) {
						GameState.hero.facing = (byte) (1 - this.facing);
						GameState.hero.takeDamage(attackPower);
						GameState.hero.knockbackDistance = 20;
						this.setState(19);
						return;
					}
					if (this.posX >= ScreenLayout.offsetX - (width >> 1) && this.posX <= ScreenLayout.offsetX + 176 + (width >> 1)) {
						break mainSwitch;
					}
					this.setState(0);
					return;
				case 19:
					this.setState(0);
					break;
				default:
					break;
				}
				return;
			case 506:
				// Type 506 falls pixel by pixel through stepVertical. Reaching solid ground sets
				// state 19, where the splash animation plays before it deactivates.
				switch (this.state) {
				case 1:
					if (this.width == 0) {
						this.setSize(10, 15);
					}
					this.advanceAnim(1, true);
					if (GameState.overlaps(this, GameState.hero)) {
						GameState.hero.takeDamage(attackPower);
						this.setState(19);
						return;
					}
					stepVertical(speed);
					return;
				case 19:
					if (this.advanceAnim(2, true)) {
						this.setState(0);
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 507:
				// Type 507 flies until it is more than 50 px outside the view; it hits only while
				// the hero is not invulnerable.
				switch (this.state) {
				case 1:
					this.advanceAnim(1 + this.facing, true);
					this.posX += this.facing == 1 ? -speed : speed;
					if (this.posX < ScreenLayout.offsetX - 50 || this.posX > ScreenLayout.offsetX + 176 + 50) {
						this.setState(0);
					}
					if (!GameScreen2.heroInvulnerable && GameState.overlaps(this, GameState.hero)) {
						this.posX = GameState.hero.posX < this.posX ? this.posX + (width >> 1) : this.posX - (width >> 1);
						GameState.hero.facing = (byte) (this.facing == 0 ? 1 : 0);
						GameState.hero.takeDamage(attackPower);
						GameState.hero.knockbackDistance = 20;
						this.setState(this.typeId == 508 ? 6 : 0);
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 509:
				// Type 509 waits 11 ticks, then for 11 ticks damages the hero only when his
				// position matches its own exactly.
				switch (this.state) {
				case 1:
					this.advanceAnim(1, true);
					this.counter++;
					if (this.counter > 10) {
						this.counter = 0;
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 2:
					this.advanceAnim(1, false);
					if (this.posX == GameState.hero.posX && this.posY == GameState.hero.posY && GameState.hero.hurtTimer <= 0) {
						GameState.hero.takeDamage(attackPower);
					}
					this.counter++;
					if (this.counter > 10) {
						this.counter = 0;
						this.setState(0);
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 510:
				// Type 510 in state 1 sweeps sideways with a 40x100 box and damages the hero
				// whenever they overlap and his hurtTimer is 0. State 2 plays a one-shot
				// animation, then spawns one explosion nearby.
				switch (this.state) {
				case 1:
					if (this.width == 0) {
						this.setSize(40, 100);
					}
					this.posX += this.facing == 1 ? -speed : speed;
					this.advanceAnim(1 + this.facing, true);
					if (GameState.overlaps(this, GameState.hero)) {
						GameState.hero.facing = (byte) (1 - this.facing);
						if (GameState.hero.hurtTimer <= 0) {
							GameState.hero.takeDamage(attackPower);
						}
					}
					if (this.posX >= ScreenLayout.offsetX - (width >> 1) && this.posX <= ScreenLayout.offsetX + 176 + (width >> 1)) {
						break mainSwitch;
					}
					this.setState(0);
					return;
				case 2:
					if (this.advanceAnim(3, true)) {
						this.setState(0);
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 406, 1, 0,
								Draw.random(this.posX - width, this.posX + width), Draw.random(this.posY - height, this.posY));
						break;
					}
					break mainSwitch;
				default:
					break;
				}
				return;
			case 511:
				// Type 511 falls at speed; variant 2 also drifts right and 3 left at half speed.
				// It ends 30 px below the view.
				this.advanceAnim(1, true);
				this.setSize(30, 30);
				switch (this.state) {
				case 1:
					this.posY += speed;
					break;
				case 2:
					this.posX += speed >> 1;
					this.posY += speed;
					break;
				case 3:
					this.posX -= speed >> 1;
					this.posY += speed;
					break;
				default:
					break;
				}
				if (GameState.overlaps(this, GameState.hero) && GameState.hero.hurtTimer <= 0) {
					GameState.hero.takeDamage(attackPower);
					GameState.hero.knockbackDistance = 20;
				}
				if (this.posY > ScreenLayout.offsetY + 208 + 30) {
					this.setState(0);
					return;
				}
				break mainSwitch;
			case 512:
				// Type 512: states 1 to 3 play a two-part windup, then fly level. Variants 5 and 7
				// fall through fall(); 5 bursts on contact, and both burst after landing, since
				// the 19 that fall() sets leads to 6.
				this.setSize(30, 30);
				switch (this.state) {
				case 1:
					if (this.advanceAnim(1, true)) {
						this.setState(2);
						return;
					}
					break mainSwitch;
				case 2:
					if (this.advanceAnim(3, true)) {
						this.setState(3);
						return;
					}
					break mainSwitch;
				case 3:
					this.advanceAnim(5, true);
					this.posX += this.facing == 1 ? -speed : speed;
					if (GameState.overlaps(this, GameState.hero) && GameState.hero.hurtTimer <= 0) {
						GameState.hero.takeDamage(attackPower);
						GameState.hero.knockbackDistance = 20;
					}
					if (this.posX >= ScreenLayout.offsetX - (width >> 1) && this.posX <= ScreenLayout.offsetX + 176 + (width >> 1)) {
						break mainSwitch;
					}
					this.setState(0);
					return;
				case 5:
					this.advanceAnim(7, true);
					if (GameState.overlaps(this, GameState.hero)) {
						if (GameState.hero.hurtTimer <= 0) {
							GameState.hero.takeDamage(attackPower);
							GameState.hero.knockbackDistance = 5;
						}
						this.setState(6);
					}
					fall(speed);
					return;
				case 6:
					if (this.advanceAnim(11, true)) {
						this.setState(0);
						return;
					}
					break mainSwitch;
				case 7:
					this.advanceAnim(9, true);
					if (GameState.overlaps(this, GameState.hero) && GameState.hero.hurtTimer <= 0) {
						GameState.hero.takeDamage(attackPower);
						GameState.hero.knockbackDistance = 5;
					}
					fall(speed);
					break mainSwitch;
				case 19:
					this.setState(6);
					return;
				default:
					break mainSwitch;
				}
			default:
				break mainSwitch;
			}
		default:
			break;
		}
	}

	/**
	 * Moves the actor by (dx, dy). The hero first gets the platform logic, then the vertical move
	 * is resolved against tile codes and the horizontal move last. debugStep only marks how far
	 * the method got when an exception is logged.
	 */
	public final void moveBy(int dx, int dy) {
		int debugStep = 0;
		try {
			this.prevX = this.posX;
			this.prevY = this.posY;
			// the hero can stand on / hang from one-way platforms
			if (this.category == 0 && !this.ignoreBars) {
				switch (this.state) {
				case 12:
					// State 12 is rising: dy is negative here, and the hero's head crossing a
					// platform's Y snaps the hero to hang from it (state 15).
					this.posY += dy;
					// Platforms are stored four shorts each: left X, bar Y, right X, and one more
					// value not read here. An entry whose left X is -1 is skipped.
					for (int i = 0; i < GameScreen2.actorManager.platforms.length >> 2; i++) {
						if (GameScreen2.actorManager.platforms[i << 2] != -1 && this.posX >= GameScreen2.actorManager.platforms[i << 2]
								&& this.posX <= GameScreen2.actorManager.platforms[(i << 2) + 2]
								&& this.posY - this.height < GameScreen2.actorManager.platforms[(i << 2) + 1]) {
							// The head is placed on the bar (posY = barY + height). Returning here
							// skips the tile checks and the horizontal move for this tick.
							this.posY = GameScreen2.actorManager.platforms[(i << 2) + 1] + height;
							this.setState(15);
							holdingBar = true;
							return;
						}
					}
					break;
				case 13:
					this.posY += dy;
					for (int i = 0; i < GameScreen2.actorManager.platforms.length >> 2; i++) {
						if (GameScreen2.actorManager.platforms[i << 2] != -1 && this.posX >= GameScreen2.actorManager.platforms[i << 2]
								&& this.posX <= GameScreen2.actorManager.platforms[(i << 2) + 2]
								&& this.posY > GameScreen2.actorManager.platforms[(i << 2) + 1]) {
							// Falling onto a bar attaches the hero in the same way as rising into
							// one.
							this.posY = GameScreen2.actorManager.platforms[(i << 2) + 1] + height;
							this.setState(15);
							holdingBar = true;
							return;
						}
					}
					break;
				case 15:
				case 16:
					// In states 15 and 16 the hero stays attached while posY still equals
					// platformY + height and X stays within the platform span. Walking off the end
					// clears holdingBar, which makes the update loop drop the hero back to falling.
					this.posX += dx;
					for (int i = 0; i < GameScreen2.actorManager.platforms.length >> 2; i++) {
						if (GameScreen2.actorManager.platforms[i << 2] != -1
								&& this.posY == GameScreen2.actorManager.platforms[(i << 2) + 1] + height
								&& this.posX >= GameScreen2.actorManager.platforms[i << 2]
								&& this.posX <= GameScreen2.actorManager.platforms[(i << 2) + 2]) {
							holdingBar = true;
							return;
						}
					}
					break;
				default:
					break;
				}
				// When no bar matched, the trial vertical move made above is undone, so the
				// tile-based move below applies dy only once.
				holdingBar = false;
				this.posY = this.prevY;
			}
			if (dy != 0) {
				// The whole body is probed at the destination. Codes 0 and 5 take the full step; 1
				// and 4 fall back to pixel steps, which stop at the obstacle. Code 8 is passed
				// going up and stepped going down; any other code cancels the vertical move.
				switch (probeTile(dy)) {
				case 0:
				case 5:
					this.posY += dy;
					break;
				case 1:
				case 4:
					stepVertical(dy);
					break;
				case 8:
					if (dy < 0) {
						this.posY += dy;
						break;
					}
					stepVertical(dy);
					break;
				default:
					break;
				}
				if (this.state == 13) {
					// After a vertical move in the falling state, either a hang bar or a
					// closed door or wall underneath means landing (19).
					byte barIndex = (byte) GameState.platformUnder(this);
					boolean standsOnItem = GameScreen2.actorManager.standsOnDoor(this);
					if (-1 != barIndex || standsOnItem) {
						this.setState(19);
					}
				}
			}
			debugStep = 3;
			if (dx == 0) {
				return;
			}
			moveHorizontal(dx);
		} catch (Exception ex) {
			System.out.println("move debug==" + debugStep + "  " + ex);
		}
	}

	/**
	 * The whole box is tested at the destination. Codes 0, 3, 5 and 8 take the full step, 1 and 4
	 * fall back to pixel steps up to the obstacle, and any other code leaves posX as it was.
	 * Projectile 500 treats an unchanged posX as having hit a wall.
	 */
	private void moveHorizontal(int dx) {
		this.prevX = this.posX;
		switch (GameScreen2.actorManager.collide(this.posX + dx, this.posY, this.width, this.height, this.facing)) {
		case 0:
		case 3:
		case 5:
		case 8:
			this.posX += dx;
			return;
		case 1:
		case 4:
			stepHorizontal(dx);
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike moveBy, a blocked step lands (19) without moving at all, so the actor can stop up to
	 * dy - 1 px short of the surface.
	 */
	private void fall(int dy) {
		this.prevY = this.posY;
		switch (probeTile(dy)) {
		case 0:
		case 3:
		case 5:
			this.posY += dy;
			return;
		case 1:
		case 4:
		case 8:
			this.setState(19);
			break;
		default:
			break;
		}
	}

	private boolean isFalling() {
		// While the hero is held in the rising water nothing falls, even with empty space below.
		if (GameScreen2.heroInWater) return false;
		byte feetTile = GameScreen2.actorManager.collide(this.posX, this.posY, this.width, 1, this.facing);
		byte belowTile = GameScreen2.actorManager.collide(this.posX, this.posY + 1, this.width, 1, this.facing);
		// The actor is supported if the row just below its feet is non-empty and is not a code-8
		// tile the actor is already standing inside, unless that row is solid (1). A hang bar
		// under it, or a closed door or wall, also counts as support.
		if (belowTile != 0 && (feetTile != 8 || belowTile == 1) || GameState.platformUnder(this) != -1
				|| GameScreen2.actorManager.standsOnDoor(this)) {
			return false;
		}
		return true;
	}

	private byte probeTile(int dy) {
		// Tests the whole body box shifted down by dy.
		return GameScreen2.actorManager.collide(this.posX, this.posY + dy, this.width, this.height, this.facing);
	}

	/**
	 * Moves one pixel at a time, up to |dy| pixels. Hitting code 1 or 4 going up starts a fall
	 * (13), going down lands (19), and ends the loop. Code 8 is passed going up; going down the
	 * actor lands once its feet are out of the code-8 tile and the row below is not empty, and
	 * otherwise sinks one more pixel. Any other code leaves the actor where it is for the rest of
	 * the loop.
	 */
	private void stepVertical(int dy) {
		int iterations = Math.abs(dy);
		while (--iterations >= 0) {
			switch (GameScreen2.actorManager.collide(this.posX, dy > 0 ? this.posY + 1 : this.posY - 1, this.width, this.height, this.facing)) {
			case 0:
				this.posY = dy > 0 ? this.posY + 1 : this.posY - 1;
				continue;
			case 1:
			case 4:
				this.setState(dy < 0 ? 13 : 19);
				return;
			case 8:
				if (dy < 0) {
					this.posY = dy > 0 ? this.posY + 1 : this.posY - 1;
					continue;
				}
				if (GameScreen2.actorManager.collide(this.posX, this.posY, this.width, 1, this.facing) != 8
						&& GameScreen2.actorManager.collide(this.posX, this.posY + 1, this.width, 1, this.facing) != 0) {
					this.setState(19);
					continue;
				}
				this.posY++;
				continue;
			default:
				continue;
			}
		}
	}

	/**
	 * Moves one pixel per iteration, up to |dx|, while the next column is code 0 or 8. At any
	 * other code the position stays put for the remaining iterations, so a 130 px dash toward a
	 * wall 40 px away stops at the wall.
	 */
	private void stepHorizontal(int dx) {
		int iterations = Math.abs(dx);
		while (--iterations >= 0) {
			switch (GameScreen2.actorManager.collide(dx < 0 ? this.posX - 1 : this.posX + 1, this.posY, this.width, this.height, this.facing)) {
			case 0:
			case 8:
				this.posX = dx < 0 ? this.posX - 1 : this.posX + 1;
				continue;
			default:
				continue;
			}
		}
	}

	public final void receiveAttack(Actor attacker, int sparkState) {
		// The hero cannot be hit while heroInvulnerable is set, while hurtTimer runs, or while
		// stageId is 81.
		if (this.typeId == 0 && (GameScreen2.heroInvulnerable || this.hurtTimer > 0 || GameScreen2.stageId == 81)) {
			return;
		}
		int debugStep = 0;
		try {
			// Bosses 18 and 12 ignore hits during states 32, 33, 35 and 36.
			if ((this.typeId == 18 || this.typeId == 12) && (this.state == 32 || this.state == 33 || this.state == 36 || this.state == 35)) {
				return;
			}
			// An armed evadeFlag absorbs exactly one hit. States 8, 9, 29 and 30 absorb every hit
			// without using it up.
			if (this.evadeFlag || this.state == 9 || this.state == 8 || this.state == 30 || this.state == 29) {
				this.evadeFlag = false;
				return;
			}
			debugStep = 1;
			// Hits from the hero: damage starts at attackPower, or a crit, then takes the bonus
			// multipliers and a final ±10% roll. Only this branch reduces the HP of non-hero
			// targets.
			if (attacker.typeId == 0) {
				int hitPower;
				int damageKind;
				// The crit chance is 1 in (1000 / critRate). Example: critRate 100 gives
				// random(1,10) == 5, about 10%. A critRate above 1000 gives a range of 1..0,
				// and 0 throws ArithmeticException, which the catch below only logs.
				if (Draw.random(1, 1000 / attacker.critRate) == 5) {
					// critical hit
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 7, this.facing, this.posX, this.posY - (this.height >> 1));
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 8, this.facing, this.posX, this.posY - (this.height >> 1));
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 4, this.facing, this.posX, this.posY - (this.height >> 1));
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 5, this.facing, this.posX, this.posY - (this.height >> 1));
					GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(9, 10), 0, this.posX, this.posY - (this.height >> 1));
					// A crit adds 120 to 180 percent on top: attackPower 100 rolling 150 hits for
					// 250, before the bonuses and the final roll.
					hitPower = attacker.attackPower + attacker.attackPower * Draw.random(120, 180) / 100;
					damageKind = 1;
				} else {
					if (this.typeId == 24) {
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, (byte) sparkState, this.facing, this.posX, this.posY + 50);
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(7, 8), 0,
								this.posX + (attacker.posX < this.posX ? this.width >> 1 : -(this.width >> 1)), this.posY + 50);
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(9, 10), 0, this.posX, this.posY + 50);
					} else {
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, (byte) sparkState, this.facing, this.posX, this.posY - (this.height >> 1));
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(7, 8), 0,
								this.posX + (attacker.posX < this.posX ? this.width >> 1 : -(this.width >> 1)), this.posY - (this.height >> 1));
						GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, Draw.random(9, 10), 0, this.posX, this.posY - (this.height >> 1));
					}
					hitPower = attacker.attackPower;
					damageKind = 0;
				}
				// Each bonus multiplies the running total, so they compound: 250 with two 20
				// percent entries becomes 300, then 360.
				if (GameScreen2.active2) {
					hitPower += hitPower * GameScreen2.costTable[0][GameScreen2.upgradeTable[2] << 1] / 100;
				}
				if (attacker.state == 30) {
					hitPower += hitPower * GameScreen2.costTable[0][GameScreen2.upgradeTable[2] << 1] / 100;
				}
				if (attacker.prevState == 32) {
					hitPower += hitPower * GameScreen2.costTable[0][GameScreen2.upgradeTable[2] << 1] / 100;
				}
				if (attacker.prevState == 9) {
					hitPower += hitPower * GameScreen2.costTable[0][GameScreen2.upgradeTable[4] << 1] / 100;
				}
				// Type 16 cannot be hurt until bossDefeated is set; it only shows a 0.
				if (this.typeId == 16 && !GameScreen2.bossDefeated) {
					GameScreen2.actorManager.showDamage(this.posX, this.posY - this.height, 0, (short) damageKind);
					return;
				}
				int damage = hitPower * Draw.random(90, 110) / 100;
				this.stats[0] -= damage;
				// For type 24 the damage number is placed 50 px above its foot line plus its
				// height, to match where its hit sparks spawn below its position.
				if (this.typeId == 24) {
					GameScreen2.actorManager.showDamage(this.posX, this.posY + this.height - 50, damage, (short) damageKind);
				} else {
					GameScreen2.actorManager.showDamage(this.posX, this.posY - this.height, damage, (short) damageKind);
				}
				debugStep = 2;
			} else {
				GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 4, this.facing, this.posX, this.posY - (this.height >> 1));
				GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 5, this.facing, this.posX, this.posY - (this.height >> 1));

				// Hits from anything else: each countMatches(2, 0) takes off 5 percent, (2, 1) 10
				// and (2, 2) 20. One of each gives 35, so attack 100 becomes 65, then 58 to 71
				// after the roll; 100 percent or more leaves 0.
				int damage = GameScreen2.countMatches(2, 0) * 5;
				damage += GameScreen2.countMatches(2, 1) * 10;
				damage += GameScreen2.countMatches(2, 2) * 20;

				damage = attacker.attackPower - attacker.attackPower * damage / 100;
				if (damage < 0) {
					damage = 0;
				}
				// One ±10% roll serves both the displayed number and the HP actually lost.
				damage = damage * Draw.random(90, 110) / 100;
				if (GameScreen2.nextState != 45) {
					GameScreen2.actorManager.showDamage(this.posX, this.posY - this.height, damage, (short) 0);
				}
				debugStep = 3;
				// Only the hero loses HP on this path; other targets just show the number.
				if (this.typeId == 0) {
					this.stats[0] -= damage;
				}
			}
			// While heroInvulnerable is set, damage lands but the hit or death state is not entered.
			if (GameScreen2.heroInvulnerable) {
				return;
			}
			// A target whose HP has run out goes to 6, any other to its hurt state 5, which must
			// handle knockback or AI reactions for that type.
			this.setState(this.stats[0] <= 0 ? 6 : 5);
		} catch (Exception ex) {
			System.out.println("injure  debug==" + debugStep + " " + ex);
		}
	}

	/**
	 * Damage from hazards, traps and projectiles, using the same equipment reduction as
	 * receiveAttack. The state is chosen before HP drops, so a lethal hit still enters 5, and
	 * state 5 then picks 6 when it ends with stats[0] at or below 0. With a cutscene (45) queued,
	 * the effects and state change happen but no HP is lost.
	 */
	private void takeDamage(int amount) {
		if (this.typeId == 0 && (GameScreen2.heroInvulnerable || this.hurtTimer > 0)) {
			return;
		}
		int damage = amount - amount * (GameScreen2.countMatches(2, 0) * 5 + GameScreen2.countMatches(2, 1) * 10 + GameScreen2.countMatches(2, 2) * 20) / 100;
		if (damage < 0) {
			damage = 0;
		}
		GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 7, this.facing, this.posX, this.posY - (this.height >> 1));
		GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 8, this.facing, this.posX, this.posY - (this.height >> 1));
		GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 4, this.facing, this.posX, this.posY - (this.height >> 1));
		GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 400, 5, this.facing, this.posX, this.posY - (this.height >> 1));
		if (!GameScreen2.heroInvulnerable) {
			this.setState(this.stats[0] <= 0 ? 6 : 5);
		}
		if (GameScreen2.nextState == 45) {
			return;
		}
		// The number shown and the HP removed come from separate ±10% rolls, so they can differ by
		// up to about 20%.
		GameScreen2.actorManager.showDamage(this.posX, this.posY - this.height, damage * Draw.random(90, 110) / 100, (short) 0);
		this.stats[0] -= damage * Draw.random(90, 110) / 100;
	}

	/**
	 * Keeps the box inside the map horizontally and posY between 0 and mapHeight.
	 */
	private void clampToMap() {
		if (this.posX - (this.width >> 1) < 0) {
			this.posX = this.width >> 1;
		}
		if (this.posX + (this.width >> 1) > GameScreen2.mapWidth) {
			this.posX = GameScreen2.mapWidth - (this.width >> 1);
		}
		if (this.posY < 0) {
			this.posY = 0;
		}
		if (this.posY > GameScreen2.mapHeight) {
			this.posY = GameScreen2.mapHeight;
		}
	}

	/**
	 * Stores the raw stats. For the hero (typeId 0) it then adds upgrade and equipment bonuses and
	 * refills HP and the second pool to their new maximums.
	 */
	public final void initStats(int hp, int maxHp, int mp, int maxMp, int exp, int expValue, int power, int rate) {
		this.stats[0] = (short) hp;
		this.stats[1] = (short) maxHp;
		this.stats[2] = (short) mp;
		this.stats[3] = (short) maxMp;
		this.stats[4] = (short) exp;
		this.stats[5] = (short) expValue;

		this.critRate = rate;
		this.attackPower = power;

		// the hero's stats grow with skill levels and equipment bonuses
		if (this.typeId == 0) {
			int bonusPercent = GameScreen2.countMatches(0, 0) * 5;
			bonusPercent += GameScreen2.countMatches(0, 1) * 10;
			bonusPercent += GameScreen2.countMatches(0, 2) * 20;

			// Max HP = base + (upgradeTable[6] + 1) * 100, then raised by the group-0 equipment
			// percent. Example: base 500 with upgradeTable[6] at 1 gives 700, and a 15 percent
			// bonus makes it 805.
			this.stats[1] = (short) (maxHp + (GameScreen2.upgradeTable[6] + 1) * 100 + (maxHp + (GameScreen2.upgradeTable[6] + 1) * 100) * bonusPercent / 100);
			this.stats[0] = this.stats[1];

			bonusPercent = GameScreen2.countMatches(1, 0) * 5;
			bonusPercent += GameScreen2.countMatches(1, 1) * 10;
			bonusPercent += GameScreen2.countMatches(1, 2) * 20;

			this.stats[3] = (short) (maxMp + maxMp * bonusPercent / 100);
			this.stats[2] = this.stats[3];

			bonusPercent = GameScreen2.countMatches(3, 0) * 5;
			bonusPercent += GameScreen2.countMatches(3, 1) * 10;
			bonusPercent += GameScreen2.countMatches(3, 2) * 20;
			// Attack gets (upgradeTable[0] + 1) * 30 plus the group-3 percent; base 50 with no
			// upgrade and no matches gives 80.
			this.attackPower = power + (GameScreen2.upgradeTable[0] + 1) * 30 + (power + (GameScreen2.upgradeTable[0] + 1) * 30) * bonusPercent / 100;

			// Crit uses the same group 3 with larger steps (10, 25, 50 percent), so equipment
			// raises crit more than attack.
			bonusPercent = GameScreen2.countMatches(3, 0) * 10;
			bonusPercent += GameScreen2.countMatches(3, 1) * 25;
			bonusPercent += GameScreen2.countMatches(3, 2) * 50;
			this.critRate = rate + rate * bonusPercent / 100;
		}
	}

	/**
	 * Killing the actor spawns a burst effect. With stageId at 81 nothing is dropped and the actor is
	 * simply deactivated.
	 */
	public final void die() {
		if (GameScreen2.stageId == 81) {
			GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 404, Draw.random(1, 3), 0, this.posX, this.posY);
			setState(0);
			return;
		}

		GameScreen2.heroInvulnerable = false;
		GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 404, Draw.random(1, 3), 0, this.posX, this.posY);
		GameScreen2.actorManager.dropCoins((short) this.posX, (short) (this.posY - (this.height >> 1)), GameScreen2.sceneItems,
				(short) 405, (short) 1, (short) (GameConstants.CHAPTER_KILL_EXP[GameScreen2.chapterIndex] / 10));

		// The hero gets the burst and coins but no respawn state, experience or kill count.
		if (this.typeId == 0) return;
		// Regular enemies in state 34 respawn at homePos after 200 ticks; bosses leave 34 through
		// their own fade logic.
		setState(34);
		if (GameState.hero.level < 25) {
			if (GameScreen.soundPlayer.isPaid(5)) {
				// A defeat gives the enemy's stats[5] as experience, or four times that when
				// soundPlayer.isPaid(5) holds; nothing is gained at level 25.
				GameState.hero.stats[4] += this.stats[5] << 2;
			} else {
				GameState.hero.stats[4] += this.stats[5];
			}
			byte levelBefore = GameState.hero.level;
			// Levelling loop: leftover experience carries over, and the next threshold is 250 +
			// (level-1)(level-2)*20. Example: at level 4 it is 250 + 3*2*20 = 370. Level is capped at
			// 25, where experience pins to the threshold.
			while (GameState.hero.stats[4] > GameState.hero.stats[5]) {
				GameState.hero.level++;
				if (GameState.hero.level >= 25) {
					GameState.hero.level = 25;
					GameState.hero.stats[4] = GameState.hero.stats[5];
				} else {
					GameState.hero.stats[4] = (short) (GameState.hero.stats[4] - GameState.hero.stats[5]);
					GameState.hero.stats[5] = (short) (250 + (GameState.hero.level - 1) * (GameState.hero.level - 2) * 20);
				}
				// Each level gained adds 20 max HP and 8 to stats[3], refills both pools, and adds
				// 10 attack and 4 crit. Since the loop needs experience strictly above the
				// threshold, an exact match does not level up.
				GameState.hero.stats[1] += 20;
				GameState.hero.stats[0] = GameState.hero.stats[1];
				GameState.hero.stats[3] += 8;
				GameState.hero.stats[2] = GameState.hero.stats[3];
				GameState.hero.attackPower += 10;
				GameState.hero.critRate += 4;
			}

			// Any level gained opens the level-up screen once, however many levels were gained.
			if (GameState.hero.level > levelBefore) {
				GameScreen2.nextState = 50;
				GameScreen2.showMessage(2, null, 166, 166);
			}
		}
		GameScreen2.chapterKills++;
		GameScreen2.totalKills++;
	}

	/**
	 * Boss version of die(): the coin value comes from stats[2], not CHAPTER_KILL_EXP, and
	 * there is no respawn state.
	 */
	private void dropLoot() {
		// Run by bosses 12, 21 and 23 on defeat. The nextState 50 it sets on a level-up is what
		// boss 12's state 20 waits to see cleared.
		GameScreen2.heroInvulnerable = false;
		GameScreen2.actorManager.spawn(GameScreen2.actorManager.effects, 404, Draw.random(1, 3), 0, this.posX, this.posY);
		GameScreen2.actorManager.dropCoins((short) this.posX, (short) (this.posY - (this.height >> 1)), GameScreen2.sceneItems,
				(short) 405, (short) 1, (short) (this.stats[2] / 10));
		if (GameState.hero.level < 25) {
			if (GameScreen.soundPlayer.isPaid(5)) {
				GameState.hero.stats[4] += this.stats[5] << 2;
			} else {
				GameState.hero.stats[4] += this.stats[5];
			}
			byte levelBefore = GameState.hero.level;
			while (GameState.hero.stats[4] > GameState.hero.stats[5]) {
				GameState.hero.level++;
				if (GameState.hero.level >= 25) {
					GameState.hero.level = 25;
					GameState.hero.stats[4] = GameState.hero.stats[5];
				} else {
					GameState.hero.stats[4] = (short) (GameState.hero.stats[4] - GameState.hero.stats[5]);
					GameState.hero.stats[5] = (short) (250 + (GameState.hero.level - 1) * (GameState.hero.level - 2) * 20);
				}
				GameState.hero.stats[1] += 20;
				GameState.hero.stats[0] = GameState.hero.stats[1];
				GameState.hero.stats[3] += 8;
				GameState.hero.stats[2] = GameState.hero.stats[3];
				GameState.hero.attackPower += 10;
				GameState.hero.critRate += 4;
			}

			if (GameState.hero.level > levelBefore) {
				GameScreen2.nextState = 50;
				GameScreen2.showMessage(2, null, 166, 166);
			}
		}
		GameScreen2.chapterKills++;
		GameScreen2.totalKills++;
	}
}
