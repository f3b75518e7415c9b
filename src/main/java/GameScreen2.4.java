import javax.microedition.lcdui.Graphics;

public final class GameScreen2 implements GameConstants
{

    /**
     * Only the mode and position are kept; the text argument s is never stored and message is
     * reset to null.
     */
    public static void showMessage(final int n, final String s, final int n2, final int n3) {
        GameScreen2.cameraMode = (byte)n;
        GameScreen2.messageX = n2;
        GameScreen2.messageY = n3;
        GameScreen2.message = null;
    }

    private static void drawMysteryShop(final Graphics graphics) {
        Draw.fillBackground(graphics, 13414261, 0, 0, 176, 208);
        graphics.setFont(GameConstants.FONT_LARGE);
        Draw.drawOutlinedString(graphics, "c\u1eeda h\u00e0ng th\u1ea7n b\u00ed", 176 - graphics.getFont().stringWidth("c\u1eeda h\u00e0ng th\u1ea7n b\u00ed") >> 1, 5, 0, 16711680, 7829367);
        graphics.setFont(GameConstants.FONT_SMALL);
        graphics.setColor(3355443);
        // fadeStep doubles as the selected row: the dark bar sits at the same y as row fadeStep,
        // 40 + index * (font height + 8), so the two formulas must stay in step.
        graphics.fillRect(0, 40 + GameScreen2.fadeStep * (graphics.getFont().getHeight() + 8), 176, graphics.getFont().getHeight());
        for (int i = 0; i < GameData.shopItems.length; ++i) {
            // The selected row is drawn white and the others grey; every row shares the outline
            // colour 6043910.
            final int color = (i == GameScreen2.fadeStep) ? 16777215 : 13945533;
            switch (i) {
                case 0:
                case 1:
                case 2: {
                    // Centring uses (176 - width) >> 1; the shift binds after the subtraction, so
                    // a width of 100 gives x = 38.
                    Draw.drawOutlinedString(graphics, GameData.shopItems[i], 176 - graphics.getFont().stringWidth(GameData.shopItems[i]) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                    continue;
                }
                case 3: {
                    // 25 is the highest level
                    if (GameState.player.level == 25) {
                        // The width is measured on the same concatenated string that is drawn, so
                        // the label with its suffix stays centred.
                        Draw.drawOutlinedString(graphics, new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 \u0111\u1ea1t \u0111\u1ec9nh c\u1ea5p]").toString(), 176 - graphics.getFont().stringWidth(new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 \u0111\u1ea1t \u0111\u1ec9nh c\u1ea5p]").toString()) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                        continue;
                    }
                    Draw.drawOutlinedString(graphics, GameData.shopItems[i], 176 - graphics.getFont().stringWidth(GameData.shopItems[i]) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                    continue;
                }
                case 4: {
                    // Row 4 shows the bought suffix when purchase id 5 is recorded; row 5 checks
                    // id 6, so row index and purchase id differ by one.
                    if (GameScreen.purchases.contains(5)) {
                        Draw.drawOutlinedString(graphics, new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 mua]").toString(), 176 - graphics.getFont().stringWidth(new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 mua]").toString()) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                        continue;
                    }
                    Draw.drawOutlinedString(graphics, GameData.shopItems[i], 176 - graphics.getFont().stringWidth(GameData.shopItems[i]) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                    continue;
                }
                case 5: {
                    if (GameScreen.purchases.contains(6)) {
                        Draw.drawOutlinedString(graphics, new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 mua]").toString(), 176 - graphics.getFont().stringWidth(new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 mua]").toString()) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                        continue;
                    }
                    Draw.drawOutlinedString(graphics, GameData.shopItems[i], 176 - graphics.getFont().stringWidth(GameData.shopItems[i]) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                    continue;
                }
                default: {
                    // Rows past index 5 are skipped without drawing, so extra shop entries stay
                    // invisible.
                    break;
                }
            }
        }
        graphics.setColor(7829367);
        graphics.drawLine(0, 30, 176, 30);
        graphics.drawLine(0, 178, 176, 178);
        graphics.setColor(16777215);
        GameScreen.drawSoftKeys(graphics, GameConstants.FONT_SMALL, 0, "x\u00e1c nh\u1eadn", "tr\u1edf v\u1ec1");
        if (GameScreen2.doneFlag) {
            // The panel is drawn after the list, divider lines and soft keys so the dialog covers
            // them while doneFlag is set.
            Draw.drawPanel(graphics, 8, 44, 160, 120, 2, 0, 2236979, 3355443);
            GameScreen.dialog.draw(graphics, 1);
        }
    }

    private static byte cameraMode;
    public static boolean active;
    private static String message;
    private static int messageX;
    private static int messageY;
    private static boolean doneFlag;

    private static byte fadeStep;


}
