/*
 * Runs one game session as static state: start builds an Engine and a Board and leaves the session
 * paused until resume, after which update is called each frame to advance time and render draws
 * the result. update clamps elapsed time and drives a small state machine (0 normal play, 3
 * zoom-in, 1 and 2 advance dialogs, 4 retraction, 5 no level and no completion). During
 * transitions it slows the engine and board by zoom, and it also accumulates charge toward level
 * advances and takes a life on each collision. handleInput maps held keys to engine movement, and
 * stop and restart tear down or reset the session and write the dialog flags back to
 * GameCanvas.tipsSeen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerStats {
   /**
    * active is true between start and stop; paused blocks update until resume; ready reports that
    * the session may end; banner shows the level title strip; captured marks that the completed
    * board's result has been fetched.
    */
   private static boolean active = false,
                          paused,
                          ready,
                          banner,
                          captured;
   /**
    * lastTime is the clock at the previous update; bannerTime drives the title banner and holdTime
    * the ending animation, both summed from delta.
    */
   private static long lastTime = 0L,
                       bannerTime,
                       holdTime;
   /**
    * chargeLimit is the base of the advance threshold in update.
    */
   private static float charge, // increases over time, used for advancing levels
                        chargeLimit = 5000.0F;
   private static int points,
                      lives,
                      bannerX,
                      bannerY,
                      bannerHeight,
                      bannerSlide,
                      colorA,
                      colorB,
                      bannerColor;
   private static int[] imagePos,
                        frameSize;
   private static Board board;
   private static Engine engine;
   private static Result result;
   /**
    * advance is read only after a dialog has been up for 4000 ms; update, stop and restart clear
    * it. Each change of state is followed by GameCanvas.changeState.
    */
   public static boolean advance;
   public static int state;
   private static int level;
   private static float zoom; // time and frame scaling during transitions
   private static long frameDelta, // elapsed time
                       stateTime; // current state duration
   private static boolean firstTipDone, // set once the first advance dialog is accepted
                          secondTipDone; // set once the second advance dialog is accepted
   private static int squareSize;
   /**
    * panelSize is 3*240/5 = 144 pixels and panelWidth 144*5/4 = 180; they bound the dialog text
    * and its frame.
    */
   private static final int panelSize = 3 * Math.min(320, 240)/5, panelWidth = panelSize*5/4;
   
   /**
    * Paints back to front. clipRect only narrows the clip, so each clipped layer is followed by
    * setClip back to the full 320x240 screen.
    */
   public static void render(final Graphics g) {
      g.setClip(0, 0, 320, 240);
      g.clipRect(0, 0, 320, 240);
      g.setColor(0, 0, 255);
      g.fillRect(0, 0, 320, 240);
      if(active) {
         // The board's flag is true only while the first dialog is up and tips had not been seen
         // at start.
         board.draw(g, !GameCanvas.tipsSeen && state == 1);
         if (squareSize != 0) {
            // squareSize stays 0 until a completed board is captured, so this ending layer appears
            // only then; a size of 100 clips to x 110, y 70.
            g.clipRect((320 - squareSize)>>1, (240 - squareSize)>>1, squareSize, squareSize);
            GameCanvas.drawStaticBackground(g, false, false);
            g.drawImage(GameResources.winImage, imagePos[0], imagePos[1], Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, 320, 240);
         }
         engine.draw(g);
      }
      if (banner) {
         g.setColor(bannerColor);
         // The strip grows upward from bannerY + 1.5*bannerHeight with height 2*bannerSlide; at
         // full slide it spans bannerY - bannerHeight/2 to bannerY + 1.5*bannerHeight.
         g.fillRect(0, bannerY+(bannerHeight*3>>1)-(bannerSlide<<1), 320, bannerSlide<<1);
         GameCanvas.labels[12].paint(g, GameResources.largeFont, bannerX, bannerY, (byte) 1, GameResources.currentId);
      }
      // Tiles show in states 2, 3 and 4, clipped to a centered frameSize rectangle that grows from
      // 0 as zoom falls from 1.
      if (state == 3 || state == 4 || state == 2) {
         // draw the effect
         g.clipRect((320 - frameSize[0])>>1, (240 - frameSize[1])>>1, frameSize[0], frameSize[1]);
         drawTiles(g);
         g.setClip(0, 0, 320, 240);
      }
      // The frame's left edge is bannerX - 90, so bannerX is the panel's center and moving it
      // slides the whole dialog. The text gets frameDelta, the unscaled time.
      if (state == 2 || state == 1 || state == 4) {
         // draw the advance message
         GameCanvas.drawFrame(g, bannerX-(panelWidth>>1), (240 - Math.min(
               panelSize, GameCanvas.labels[12].getLabelHeight(GameResources.smallFont, GameResources.currentId)
            ) - 32)>>1, panelWidth, Math.min(
               panelSize, GameCanvas.labels[12].getLabelHeight(GameResources.smallFont, GameResources.currentId)
            ) + 32);
         TextRenderer.draw(g, GameResources.smallFont, bannerX, (240 - Math.min(
               panelSize, GameCanvas.labels[12].getLabelHeight(GameResources.smallFont, GameResources.currentId)
            ))>>1, (byte) 1, GameResources.currentId, GameCanvas.labels[12], frameDelta);
      }
   }
   
   /**
    * Covers the screen from the origin with copies of tileImage, stepping by its width and height;
    * the caller's clip decides what shows.
    */
   public static void drawTiles(final Graphics g) {
      if (GameResources.tileImage != null) {
         for(int i = 0; i < 320; i += GameResources.tileImage.getWidth()) {
            for(int i2 = 0; i2 < 240; i2 += GameResources.tileImage.getHeight()) {
               g.drawImage(GameResources.tileImage,
                  i, i2, Graphics.LEFT | Graphics.TOP
                  );
            }
         }
      }
   }
   
   /**
    * lastTime is updated even when inactive or paused, so the next delta is measured from this
    * call.
    */
   public static void update() {
      // The delta is capped at 300 ms, so a 1000 ms stall advances the game by only 300 ms.
      final long thisTime = System.currentTimeMillis();
      // frameDelta keeps the unscaled time, delta gets scaled by the zoom
      long delta = frameDelta = Math.min(thisTime - lastTime, 300L);
      if (active) {
         if (!paused) {
            if (state == 0) {
               // && binds tighter than ||. The first dialog opens when engine status[2] drops
               // below 0.8. Once firstTipDone is set, the second dialog opens when points are
               // non-zero.
               if (engine.isActive() && !banner && (
                  !firstTipDone && engine.getStatus()[2] < 0.8F ||
                  firstTipDone && (!secondTipDone && points != 0)
                  )) {
                  // stateTime restarts at 0 so the zoom-in below runs from its start.
                  stateTime = 0;
                  state = 3;
                  GameCanvas.changeState(GameCanvas.gameState);
               }
            } else {
               // stateTime sums the unscaled delta, so transitions aren't slowed by zoom. For t
               // below 2500, zoom = cos(0.0007766715*t) with t capped at 2000: t=0 gives zoom 1
               // and frameSize 0; t=2000 gives about 0.0175 and frameSize[0] = (int)(0.9825*480) =
               // 471, wider than the screen. States 1 and 2 start past 2500 and state 4 resumes at
               // 3500, so this branch runs only in state 3.
               if ((stateTime += delta) < 2500) {
                  zoom = (float)Math.cos(
                     Math.min(
                        1.553343F,
                        0.0007766715F * Math.min(stateTime, 2000L)
                        )
                     );
                  frameSize[0] = (int)((1-zoom)*320*3/2);
                  frameSize[1] = (int)((1-zoom)*240*3/2);
               } else if (state == 3) {
                  // Until firstTipDone is set the first dialog (text 53) is chosen, otherwise the
                  // second (text 54); the text is laid out in a panelSize square.
                  state = !firstTipDone ? 1 : 2;
                  GameCanvas.changeState(GameCanvas.gameState);
                  switch(state) {
                     case 1:
                        TextRenderer.setText(GameResources.texts[53], GameResources.smallFont, panelSize, panelSize, GameResources.currentId, GameCanvas.labels[12]);
                     break;
                     case 2:
                        TextRenderer.setText(GameResources.texts[54], GameResources.smallFont, panelSize, panelSize, GameResources.currentId, GameCanvas.labels[12]);
                     break;
                  }
               }
               if (state == 2 || state == 1) {
                  // advance dialog
                  if (stateTime < 4000) {
                     // Slide-in: at t=2500 localTime is 2/3, cos gives -0.5 and bannerX = 160 +
                     // (-1.5)*640 = -800; from t=3500 on it is 160, the screen center.
                     final float localTime = Math.max(0, Math.min(1, (3500-stateTime)/1500.f)); 
                     bannerX = (int)(160+((float)Math.cos(localTime*3.1415927F)-1)*4*160);
                  } else if (advance) {
                     // advance
                     stateTime = 3500;
                     if (state == 1) firstTipDone = true;
                     else if (state == 2) secondTipDone = true;
                     state = 4;
                     GameCanvas.changeState(GameCanvas.gameState);
                  }
               }
               if (state == 4) {
                  if (stateTime < 5500) {
                     // At t=3500 bannerX is 160 and zoom cos(0.001035562*1500) = cos(1.553343); at
                     // t=5000 bannerX is 160 + 2*640 = 1440, off the right edge, and zoom is 1, so
                     // frameSize is back to 0. The last 500 ms hold that end state.
                     final long renderStateTime = Math.min(stateTime, 5000L);
                     // retraction for the advance dialog
                     final float localTime = Math.max(0, Math.min(1, (renderStateTime-3500)/1500.f));
                     bannerX = (int)(160+(1-(float)Math.cos(localTime*3.1415927F))*4*160);
                     // modify zoom
                     zoom = (float)Math.cos(
                                 Math.min(
                                    1.553343F,
                                    0.001035562F * (5000L - renderStateTime)
                              )
                           );
                     frameSize[0] = (int)((1-zoom)*320*3/2);
                     frameSize[1] = (int)((1-zoom)*240*3/2);
                  } else {
                     // finish retracting
                     state = 0;
                     advance = false;
                     GameCanvas.changeState(GameCanvas.gameState);
                     stateTime = 0;
                     bannerX = -640;
                  }
               }
               // zoom
               if (state != 5) {
                  // Engine and board see delta*zoom in states 1 to 4, so a 16 ms frame at zoom
                  // 0.0175 becomes 0 and play nearly stops behind the dialog; states 0 and 5 run
                  // at full speed.
                  delta = (int)(zoom*delta);
               }
            }
            // update the subsystems
            engine.update(delta);
            board.update(delta);
            
            // collect energy
            if (!board.isCompleted()) {
               // Charge grows at delta times engine status[2] over 10: 300 ms at status 0.5 adds
               // 15.
               if (lives > 0) charge += delta*engine.getStatus()[2]/10.0f;
               // Each update with a collision in an active phase takes one life and plays sound 2.
               if (engine.isActive() && board.hasCollision() && board.getPhase() >= 0) {
                  // collision: lose a life
                  engine.onHit();
                  MusicPlayer.play((byte) 2);
                  board.onHit();
                  --lives;
               }
            }
            
            // revive while lives remain
            if (lives > 0 && engine.isDown()) {
               // A downed engine is revived only while lives remain.
               engine.revive();
            }
            
            // level in progress
            if ((level = board.getLevel()) != 0) {
               // check for game over
               if (ready = lives == 0) {
                  // ready is reassigned from lives == 0 on every update while a level runs, and
                  // changeState is called on each such update once no lives remain.
                  GameCanvas.changeState(GameCanvas.gameState);
               }
               
               // Threshold chargeLimit*level*(1+(level-5)/10) is 3000 at level 1, 7000 at level 2,
               // 25000 at level 5. Charge is not reset, so the next level waits for the next
               // threshold. Checked only in state 0.
               if (state == 0 && charge > chargeLimit*level*(1+(level-5)/10.0f)) {
                  // advance level
                  board.nextLevel();
                  // A negative phase after nextLevel gives no points or banner; all four engine
                  // directions stop instead.
                  if (board.getPhase() >= 0) {
                     points += 3;
                     bannerTime = 0;
                     banner = true;
                     engine.setLevel(level);
                     GameCanvas.labels[12].setLabel(GameResources.texts[44] + " " + board.getLevel(), GameResources.largeFont, 320, GameResources.largeFont.getHeight(), GameResources.currentId);
                     float[] hsv = Engine.toHsv(board.getColor());
                     // Banner colors keep the board color's saturation and value and shift its hue
                     // by scaleAngle of 5π/4 and 3π/4, wrapped modulo the scaled full turn.
                     colorA = Engine.fromHsv((hsv[0]+MathUtil.scaleAngle(3.926991F))%MathUtil.scaleAngle(6.2831855F), hsv[1], hsv[2]);
                     colorB = Engine.fromHsv((hsv[0]+MathUtil.scaleAngle(2.3561945F))%MathUtil.scaleAngle(6.2831855F), hsv[1], hsv[2]);
                  } else {
                     engine.stopLeft();
                     engine.stopDown();
                     engine.stopUp();
                     engine.stopRight();
                  }
               }
            } else if (board.isCompleted()) {
               // completed: show the result
               if (!captured) {
                  // The result is fetched once; later updates only advance holdTime.
                  result = board.getResult();
                  holdTime = 0;
                  captured = true;
               } else {
                  holdTime += delta;
                  // squareSize only ever grows.
                  squareSize = Math.max(squareSize, result.getSize());
                  // localTime holds at 1 for 600 ms, then falls to 0 at 5600 ms, so alpha goes
                  // from (1-cos(3π/4))/2 ≈ 0.854 to 1 and the image slides until its bottom-right
                  // corner meets the screen's.
                  final float localTime = Math.max(0, Math.min(1, (5000-(holdTime-600))/5000.f));
                  final float alpha = (float)
                        (1-Math.cos(3.1415927F - localTime*0.7853982F))
                        / 2f;
                        imagePos[0] = 320 - (int)(alpha * GameResources.winImage.getWidth());
                        imagePos[1] = 240 - (int)(alpha * GameResources.winImage.getHeight());
                        // finished after 6.8 seconds
                  if (holdTime > 6800) {
                     ready = true;
                  }
               }
            } else {
               // The board has no level and is not completed.
               state = 5;
               GameCanvas.changeState(GameCanvas.gameState);
            }
            if (banner && state == 0) {
               // s runs from -1 to just under 1 every 500 ms of wall clock, so |s| sweeps 1 to 0
               // to 1 and bannerColor pulses between colorA and colorB.
               final float s = (System.currentTimeMillis()%500-250)/250.f;
               bannerColor = Engine.blend(colorA, colorB, Math.abs(s));
               bannerTime += delta;
               float alpha = 0;
               // Entry: alpha = cos((1500-t)/1500*π) - 1 is -2 at t=0 (bannerX -1120) and rises
               // toward 0; from 1500 to 2250 alpha stays 0 (centered, full strip); exit:
               // 1-cos((t-2250)/1500*π) reaches 2 at 3750 (bannerX 1440).
               if (bannerTime < 1500) {
                  float localTime = (1500-bannerTime)
                                    /1500.0f;
                  // enter the screen
                  alpha = (float)Math.cos(localTime * 3.1415927F) - 1;
               } else if (bannerTime >= 2250) {
                  // exit the screen
                  float localTime = (bannerTime-1500-750)
                                    /1500.0f;
                  alpha = 1 - (float)Math.cos(localTime * 3.1415927F);
               }
               // bannerTime advances only in state 0, so a dialog freezes the banner; after 3750
               // ms it is switched off and parked.
               if (!(banner = bannerTime <= 3750)) {
                  bannerX = -640;
                  bannerSlide = 0;
                  bannerTime = 0;
               } else {
                  bannerX = (int)(160 + alpha*4*160);
                  // bannerSlide equals bannerHeight only while alpha is 0.
                  bannerSlide = (int)((1-Math.abs(alpha))*bannerHeight);
               }
            }
         }
      }
      lastTime = thisTime;
   }
   /**
    * Ignored while a session is active. Dividing by 0.37 inverts getChargePercent, so 37 becomes a
    * charge of 100. The session starts paused with the level banner pending, so resume must
    * precede any visible update.
    */
   public static void start(int startLevel, int lives, int points, int counterA, int counterB, int counterC, int chargePercent) {
      if (!active) {
         PlayerStats.lives = lives;
         PlayerStats.points = points;
         engine = new Engine(320, 240, 2500, startLevel);
         engine.addCounters(counterA, counterB, counterC);
         board = new Board(320, 240, 5, 1800L, 4500L, 3000L, 2000L, 10, startLevel);
         board.setEngine(engine);
         charge = chargePercent / (0.37f);
         imagePos = new int[2];
         squareSize = 0;
         bannerTime = 0;
         bannerSlide = 0;
         imagePos[0] = 320;
         imagePos[1] = 240;
         active = true;
         paused = true;
         captured = false;
         result = null;
         ready = false;
         banner = true;
         GameCanvas.labels[12].setLabel(GameResources.texts[44] + " " + board.getLevel(), GameResources.largeFont, 320, GameResources.largeFont.getHeight(), GameResources.currentId);
         bannerHeight = GameCanvas.labels[12].getLabelHeight(GameResources.largeFont, GameResources.currentId);
         // Centers the title in the top 120 pixels: a height of 30 gives bannerY 45.
         bannerY = (120 - bannerHeight)>>1;
         bannerX = -640;
         float[] hsv = Engine.toHsv(board.getColor());
         colorA = Engine.fromHsv((hsv[0]+MathUtil.scaleAngle(3.926991F))%MathUtil.scaleAngle(6.2831855F), hsv[1], hsv[2]);
         colorB = Engine.fromHsv((hsv[0]+MathUtil.scaleAngle(2.3561945F))%MathUtil.scaleAngle(6.2831855F), hsv[1], hsv[2]);
         state = 0;
         stateTime = 0;
         advance = false;
         // Both dialog flags are seeded from tipsSeen. stop and restart write back true only when
         // both dialogs were accepted, so a later start skips both dialogs.
         firstTipDone = secondTipDone = GameCanvas.tipsSeen;
         zoom = 1;
         frameSize = new int[2];
      }
   }
   /**
    * Releases board and engine; tipsSeen is written even when no session was active.
    */
   public static void stop() {
      if (active) {
         active = false;
         imagePos = null;
         result = null;
         board.release();
         board = null;
         engine.release();
         engine = null;
         bannerTime = 0;
         banner = false;
         frameSize = null;
         state = 0;
         advance = false;
         GameCanvas.changeState(GameCanvas.gameState);
         stateTime = 0;
         bannerX = -640;
      }
      GameCanvas.tipsSeen = secondTipDone && firstTipDone;
   }
   /**
    * Each call starts or stops every direction, so a released key stops its movement on the next
    * call. Input is ignored while the board phase is negative or it refuses input; up and down are
    * never swapped.
    */
   public static void handleInput() {
      if (active) {
         if (board.getPhase() >= 0 && board.acceptsInput()) {
            // swappedControls swaps the left and right controls.
            if (GameCanvas.swappedControls) {
               if (InputHandler.isLeftHeld()) {
                  engine.startRight();
               } else {
                  engine.stopRight();
               }
               if (InputHandler.isRightHeld()) {
                  engine.startLeft();
               } else {
                  engine.stopLeft();
               }
            } else {
               if (InputHandler.isLeftHeld()) {
                  engine.startLeft();
               } else {
                  engine.stopLeft();
               }
               if (InputHandler.isRightHeld()) {
                  engine.startRight();
               } else {
                  engine.stopRight();
               }
            }
            if (InputHandler.isUpHeld()) {
               engine.startUp();
            } else {
              engine.stopUp();
            }
            if (InputHandler.isDownHeld()) {
               engine.startDown();
            } else {
               engine.stopDown();
            }
         }
      }
   }
   public static void pause() { paused = true; }
   /**
    * Rewinding lastTime keeps the paused interval out of the next delta, and stopping all
    * directions keeps keys held before the pause from moving the engine until the next
    * handleInput.
    */
   public static void resume() { lastTime = System.currentTimeMillis(); if(engine != null) { engine.stopLeft(); engine.stopDown(); engine.stopUp(); engine.stopRight(); } paused = false; }
   /**
    * Truncates charge*0.37 and never returns below 0: a charge of 3000 gives 1110.
    */
   public static int getChargePercent() { return (int)Math.max(charge*0.37f, 0); }
   
   public static int getPoints() { return points; }
   public static int getLevel() { return level; }
   /**
    * Counter getters report one less than the engine's stored counts and need an active session,
    * since stop sets engine to null.
    */
   public static int getCounterA() { return engine.getCounters()[0]-1; }
   public static int getCounterB() { return engine.getCounters()[1]-1; }
   public static int getCounterC() { return engine.getCounters()[2]-1; }
   /**
    * Adds to the engine counters and deducts their sum from points: spend(1, 0, 2) costs 3.
    * Ignored when inactive.
    */
   public static void spend(int a, int b, int c) { if(active) { engine.addCounters(a, b, c); points -= a + b + c; } }
   public static void restart(int mode) {
      if (active) {
         // Restart resets lives to 3 and charge to 0, but leaves firstTipDone and secondTipDone as
         // they are.
         lives = 3;
         // Points return to 0, and the level title is rebuilt from the reset board.
         points = 0;
         charge = 0;
         // a restart during the ending closes its square, and the next ending is captured anew
         squareSize = 0;
         captured = false;
         ready = false;
         board.reset();
         engine.reset();
         engine.stopLeft();
         engine.stopDown();
         engine.stopUp();
         engine.stopRight();
         banner = true;
         state = 0;
         advance = false;
         GameCanvas.changeState(GameCanvas.gameState);
         stateTime = 0;
         GameCanvas.labels[12].setLabel(GameResources.texts[44] + " " + board.getLevel(), GameResources.largeFont, 320, GameResources.largeFont.getHeight(), GameResources.currentId);
         bannerHeight = GameCanvas.labels[12].getLabelHeight(GameResources.largeFont, GameResources.currentId);
         bannerY = (120 - bannerHeight)>>1;
         bannerX = -640;
      }
      GameCanvas.tipsSeen = secondTipDone && firstTipDone;
   }
   public static boolean isActive() { return active; }
   /**
    * True only when ready and in normal play or state 5, never during a dialog or its transitions.
    */
   public static boolean canAdvance() {
      if (ready && (state == 0 || state == 5)) return true;
      return false;
   }
   public static int getLives() { return lives; }
}
