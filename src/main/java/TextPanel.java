/*
 * Lays out and draws a box of text on a 176x208 screen. configure or setText wraps the content
 * into lines with wrapText, measured with the shared static font. paint places the panel by an
 * alignment code or a custom origin, draws any background, title, footers and arrow frame, then
 * draws the lines that fit. Paging is kept in scrollOffset: paint counts lines per page and pages,
 * and moves forward on certain key presses, while setPage jumps straight to a page. findLine
 * repeats paint's layout arithmetic to locate a line. font, linesPerPage, pageLines and colors are
 * static, so every panel shares them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel {
    private int x;
    private int y;
    private int align;
    private String title;
    private Image icon;
    private int titleColor;
    public static Font font;
    private int width;
    private int height;
    private int textAlign;
    private Image arrow;
    private Image background;
    private String[] lines;
    private String text;
    private int textColor;
    private String footerRight;
    private String footerLeft;
    private int footerColor;
    /**
     * Pixel shift added to every line's y; paging sets it to -(page * linesPerPage * line step).
     */
    private int scrollOffset;
    /**
     * 0 means not counted yet; the next paint counts the pages.
     */
    private int pageCount;
    private int page;
    private int paddingBottom;
    private int gap;
    /**
     * Pages moved per key press in paint.
     */
    private int step;
    private int paddingTop;
    private static String[] pageLines;
    private static int linesPerPage;
    private static int[] colors;
    private boolean laidOut;
    private boolean dirty;
    /**
     * When not null, this replaces the origin that align would give.
     */
    private int[] customOrigin;

    public static TextPanel create() {
        return new TextPanel();
    }

    public TextPanel() {
        width = 0;
        height = 0;
        gap = 3;
        step = 1;
        laidOut = false;
        dirty = false;
    }

    /**
     * Clears every field and then takes align, title, titleColor2, font, size, content, textColor,
     * footers and textAlign from the arguments; icon, arrow and background end up null, and the
     * shared pageLines and colors become null for every panel.
     */
    public final void configure(int align, Image icon, int titleColor, Image frameImage,
            String title, int titleColor2, int textAlign, String content,
            int textColor, String footerRight, String footerLeft,
            int footerColor, Image background, Font font, int width, int height) {
        this.x = 0;
        this.y = 0;
        this.align = 0;
        this.title = null;
        this.icon = null;
        this.titleColor = 0;
        this.font = null;
        this.width = 0;
        this.height = 0;
        this.text = null;
        this.lines = null;
        this.textColor = 0;
        this.footerRight = null;
        this.footerLeft = null;
        this.footerColor = 0;
        this.arrow = null;
        this.background = null;
        this.textAlign = 0;
        this.scrollOffset = 0;
        this.pageCount = 0;
        this.page = 0;
        this.paddingBottom = 0;
        this.paddingTop = 0;
        this.gap = 3;
        this.step = 1;
        pageLines = null;
        colors = null;
        this.customOrigin = null;
        this.laidOut = false;
        this.dirty = false;
        this.align = align;
        this.title = title;
        this.icon = null;
        this.titleColor = titleColor2;
        // font is static, so this changes the font for all panels and for wrapText, and it must be
        // set before the wrap on the next line.
        this.font = font;
        this.width = width;
        this.height = height;
        this.text = content;
        // The wrap width is the panel width less the width of "ta", kept as a margin.
        this.lines = wrapText(this.text, this.width - this.font.stringWidth("ta"));
        this.textColor = textColor;
        this.footerRight = footerRight;
        this.footerLeft = footerLeft;
        this.footerColor = footerColor;
        this.arrow = null;
        this.background = null;
        this.textAlign = textAlign;
        this.scrollOffset = 0;
        this.pageCount = 0;
        this.page = 0;
        this.paddingBottom = 0;
        this.laidOut = false;
        this.dirty = false;
    }

    public final void configureText(int color, Font font, int x, String text, int textColor,
            String footerRight, String footerLeft, int footerColor) {
        // Builds a centred (align 4) 176x208 panel with no title and vertically centred text
        // (textAlign 2); only font, text, textColor and the footer arguments are passed on.
        configure(4, null, 0, null, null, 0, 2, text, textColor, footerRight, footerLeft, footerColor, null, font, 176, 208);
    }

    /**
     * Breaks at each '|' and otherwise wraps by width measured with the static font. A word that
     * fits is added to the line, a word that would overflow starts a new line, and a word wider
     * than maxWidth is split by characters. Spaces are always added, so a line can end with one.
     * Non-null text gives at least one line, and "" gives {""}. Example with every glyph 6 wide
     * and maxWidth 30: "abc defgh" gives "abc " (width 24), then "defgh" (30) does not fit, so the
     * result is {"abc ", "defgh"}.
     */
    public static final String[] wrapText(String text, int maxWidth) {
        if (text == null)
            return null;

        int textLen = text.length();
        int lineWidth = 0;
        int charWidth = 0;
        StringBuffer lineBuffer = new StringBuffer();
        Vector lines = new Vector();
        int i = 0;

        while (i < textLen) {
            if (text.charAt(i) == '|') {
                System.out.println(lineBuffer.toString());
                lines.addElement(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.length());
                lineWidth = 0;
            } else {
                char ch = text.charAt(i);

                if (ch == ' ') {
                    lineWidth += font.stringWidth(" ");
                    lineBuffer.append(text.charAt(i));
                } else {
                    char c = ch;
                    int wordLength = 1;
                    int wordWidth = font.charWidth(c);

                    // Measures the whole word starting at i, wordLength characters long, stopping at a
                    // space, a '|' or the end of the text.
                    if (i + 1 < textLen) {
                        c = text.charAt(i + 1);

                        while (c != ' ' && c != '|') {
                            wordWidth += font.charWidth(c);
                            wordLength++;
                            if (i + wordLength >= textLen)
                                break;
                            c = text.charAt(i + wordLength);
                        }
                    }

                    // Example: maxWidth 30, glyphs 6 wide, empty line, "abcdefgh" (48) gives
                    // "abcde" and then "fgh" with lineWidth 18. The split can fall mid-word, and
                    // the first part fills whatever space is left on the current line.
                    if (wordWidth > maxWidth) {
                        for (int k = 0; k < wordLength; k++) {
                            c = text.charAt(i + k);
                            charWidth = font.charWidth(c);

                            if (lineWidth + charWidth > maxWidth) {
                                System.out.println(lineBuffer.toString());
                                lines.addElement(lineBuffer.toString());
                                lineBuffer.delete(0, lineBuffer.length());
                                lineBuffer.append(c);
                                lineWidth = charWidth;
                            } else {
                                lineBuffer.append(c);
                                lineWidth += charWidth;
                            }
                        }
                        // Skips to the word's last character, because the i++ at the loop's end
                        // moves past it.
                        i += wordLength - 1;
                    } else if (lineWidth + wordWidth > maxWidth) {

                        lines.addElement(lineBuffer.toString());
                        lineBuffer.delete(0, lineBuffer.length());
                        lineWidth = wordWidth;

                        for (int k = 0; k < wordLength; k++) {
                            lineBuffer.append(text.charAt(i + k));
                        }
                        i += wordLength - 1;
                    } else {
                        for (int k = 0; k < wordLength; k++) {
                            lineBuffer.append(text.charAt(i + k));
                        }
                        i += wordLength - 1; // i++ sau cùng
                        lineWidth += wordWidth;
                    }
                }
            }
            i++;
        }

        // The last line is always added, even when empty, so text ending in '|' gives a trailing
        // "".
        lines.addElement(lineBuffer.toString());

        String[] result = new String[lines.size()];
        for (int j = 0; j < lines.size(); j++) {
            result[j] = (String) lines.elementAt(j);
        }

        return result;
    }

    /**
     * Returns until configure has set a width. Any exception is caught and printed with
     * debugStage, which marks how far the drawing got.
     */
    public final void paint(Graphics g, int tick) {
        int debugStage = 0;
        try {
            if (this.width == 0)
                return;
            int[] panelOffset = null;
            int originX = 0;
            int originY = 0;
            if (this.customOrigin != null) {
                panelOffset = this.customOrigin;
            } else {
                // Codes 0-2 anchor at the left, 3-5 at the centre and 6-8 at the right, each at
                // top, middle or bottom. Example: align 4 with a 144x100 panel gives origin (16,
                // 54). Code 0 uses y 1, and any other code gives (0, 0).
                switch (align) {
                    case 0:
                        originX = 0;
                        originY = 1;
                        break;
                    case 1:
                        originX = 0;
                        originY = 208 - height >> 1;
                        break;
                    case 2:
                        originX = 0;
                        originY = 208 - height;
                        break;
                    case 3:
                        originX = 176 - width >> 1;
                        originY = 0;
                        break;
                    case 4:
                        originX = 176 - width >> 1;
                        originY = 208 - height >> 1;
                        break;
                    case 5:
                        originX = 176 - width >> 1;
                        originY = 208 - height;
                        break;
                    case 6:
                        originX = 176 - width;
                        originY = 0;
                        break;
                    case 7:
                        originX = 176 - width;
                        originY = 208 - height >> 1;
                        break;
                    case 8:
                        originX = 176 - width;
                        originY = 208 - height;
                        break;
                    default:
                        break;
                }
                panelOffset = new int[] { originX, originY };
            }
            // x and y are refreshed on every paint, and findLine uses the values left by the
            // latest paint.
            this.x = panelOffset[0];
            this.y = panelOffset[1];

            int panelBottom = this.y + this.height;
            int panelRight = this.x + this.width;
            int headerHeight = 0;
            g.setClip(this.x, this.y, this.width, this.height);
            g.setFont(font);

            if (this.background != null) {
                g.drawImage(this.background, this.x, this.y, 0);
            }
            if (this.icon != null) {
                int titleY = 5;
                g.drawImage(this.icon, this.x + ((this.width - this.icon.getWidth()) >> 1), this.y + titleY, 0);
                headerHeight = this.icon.getHeight();
            }
            // With both an icon and a title, the title replaces the icon's height in headerHeight
            // and is drawn at the same y.
            if (this.title != null) {
                g.setColor(this.titleColor);
                int titleY = 5;
                g.drawString(this.title, this.x + ((this.width - font.stringWidth(this.title)) >> 1),
                        this.y + titleY, 0);
                headerHeight = font.getHeight() + 2;
            }
            debugStage = 1;
            // height reserved at the bottom (footer text, later replaced by the arrow frame height)
            int footerHeight = 0;
            // Footer strings sit 5 pixels above the bottom reserve: the left one is inset 1 pixel
            // and the right one is right-aligned 1 pixel from the panel edge.
            if (this.footerLeft != null || this.footerRight != null) {
                g.setColor(this.footerColor);
                footerHeight = g.getFont().getHeight();
                if (this.footerLeft != null) {
                    g.getFont().stringWidth(this.footerLeft);
                    g.drawString(this.footerLeft, this.x + 1, panelBottom - footerHeight - 5, 0);
                }
                if (this.footerRight != null) {
                    g.drawString(this.footerRight,
                            (panelRight - 1)
                                    - g.getFont().stringWidth(this.footerRight),
                            panelBottom - footerHeight - 5, 0);
                }
            }
            debugStage = 2;
            if (this.arrow != null) {
                int awidth = this.arrow.getWidth();
                int aheight = this.arrow.getHeight();
                int frameWidth = 0;
                // The arrow image holds two frames, side by side or stacked. The clip keeps half
                // of the image along its longer side, and footerHeight becomes that frame's height.
                if (awidth > aheight) {
                    frameWidth = awidth >> 1;
                    footerHeight = aheight;
                } else {
                    frameWidth = awidth;
                    footerHeight = aheight >> 1;
                }
                // The frame's clip sits at the panel's bottom-right corner, 1 pixel in from the
                // right edge.
                int arrowX = panelRight - 1 - frameWidth;
                int arrowY = panelBottom - footerHeight;
                g.setClip(arrowX, arrowY, frameWidth, footerHeight);
                g.drawImage(this.arrow, arrowX + frameWidth, arrowY, Graphics.TOP | Graphics.LEFT);
            }
            debugStage = 3;
            if (this.lines != null) {
                int textTop;
                // textTop is an offset from this.y, while textBottom is an absolute screen y.
                // Example: y 54, height 100, no header, footer or padding gives textTop 5 and
                // textBottom 149.
                if (headerHeight == 0) {
                    textTop = 5 + this.paddingTop;
                } else {
                    textTop = headerHeight + 10 + this.paddingTop;
                }
                int textBottom;
                if (footerHeight == 0) {
                    textBottom = panelBottom - 5 - this.paddingBottom;
                } else {
                    textBottom = panelBottom - footerHeight - this.paddingBottom;
                }
                debugStage = 30;
                // The clip starts 6 pixels above the text top. Lines are still culled against textTop
                // and textBottom below.
                g.setClip(this.x, this.y + textTop - 6, this.width, this.height - footerHeight - this.paddingBottom - textTop + 20);
                int lineY = 0;
                // textAlign 2 centres the block vertically. Example: height 100, no footer,
                // textTop 5, three lines at step 14 (font height 12 plus 2): (100 - 0 - 5 - 2 -
                // 42) >> 1 = 25, so lineY = y + 28.
                if (this.textAlign != 2) {
                    lineY = this.y + textTop;
                } else {
                    lineY = this.y + textTop - 2
                            + ((this.height - footerHeight - textTop - 2
                                    - this.lines.length * (font.getHeight() + 2)) >> 1);
                }
                debugStage = 31;
                for (int i = 0; i < this.lines.length; i++) {
                    debugStage = 311;
                    int rowY = lineY
                            + i * (font.getHeight() + 2)
                            + this.scrollOffset;
                    // Only lines that lie fully inside textTop..textBottom are drawn. Scrolled-off lines
                    // are skipped, not partly clipped.
                    if (rowY < this.y + textTop
                            || rowY + (font.getHeight() + 2) > textBottom) {
                        continue;
                    }
                    int lineX;
                    if (textAlign == 0) {
                        lineX = this.x + 8;
                    } else {
                        int centerOffset = (this.width - font
                                .stringWidth(this.lines[i])) >> 1;
                        lineX = centerOffset + this.x;
                    }
                    g.setColor(this.textColor);
                    g.drawString(this.lines[i], lineX, rowY, 0);
                }
                debugStage = 32;
                // linesPerPage is static, so all panels share it, and it is recomputed on every
                // paint. panelBottom-textBottom is the reserve at the bottom.
                linesPerPage = (this.height - (panelBottom - textBottom) - textTop) / (font.getHeight() + 2);
                debugStage = 35;
                // Pages are counted once after configure or setText. Example: 14 lines at 6 per
                // page gives 3 pages, and 12 lines gives 2. With more than one line and a
                // linesPerPage of 0, the modulo throws ArithmeticException; the catch prints it
                // and pageCount stays 0, so the next paint counts again.
                if (this.pageCount == 0) {
                    int totalLines = 0;
                    debugStage = 41;
                    totalLines = this.lines.length;
                    debugStage = 42;
                    if (this.lines.length <= 1) {
                        this.pageCount = 1;
                        debugStage = 43;
                    } else if (totalLines % linesPerPage != 0) {
                        this.pageCount = totalLines / linesPerPage + 1;
                        debugStage = 44;
                    } else {
                        this.pageCount = totalLines / linesPerPage;
                        debugStage = 45;
                    }
                    debugStage = 36;
                } else {
                    debugStage = 51;
                    // The page comes from scrollOffset: -168 with 6 lines per page at step 14
                    // gives 168 / 84 = 2.
                    if (linesPerPage != 0) {
                        this.page = Math
                                .abs(this.scrollOffset)
                                / (linesPerPage * (font.getHeight() + 2));
                    } else {
                        this.page = 0;
                    }
                    debugStage = 38;
                    // Only forward paging happens here, and only on a paint after the one that
                    // counted the pages. The page moves by step, is capped at the last page, and
                    // scrollOffset moves that page's first line to the text top.
                    if ((GameScreen.isKeyPressed(128) || GameScreen.isKeyPressed(32))
                            && GameScreen.currentState != 5 && this.page < this.pageCount - 1) {
                        this.page += this.step;
                        if (this.page >= this.pageCount - 1) {
                            this.page = this.pageCount - 1;
                        }
                        this.scrollOffset = -(this.page * linesPerPage) * (font.getHeight() + 2);
                    }
                }
                debugStage = 36;
            }
        } catch (Exception e) {
            System.out.println("debug==" + debugStage + " " + e);
        }
    }

    public final void setOrigin(int x, int y) {
        this.customOrigin = new int[] { x, y };
    }

    /**
     * configure resets both paddings to 0, so set them after configure.
     */
    public final void setPadding(int top, int bottom) {
        this.paddingTop = top;
        this.paddingBottom = bottom;
    }

    /**
     * Rewraps with the current width and the shared font, which must already be set, and resets
     * paging so the next paint counts the pages again.
     */
    public final void setText(String text) {
        this.text = text;
        this.lines = wrapText(this.text, this.width - font.stringWidth("ta"));
        this.pageCount = 0;
        this.page = 0;
        this.scrollOffset = 0;
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    public final int getPage() {
        return this.page;
    }

    /**
     * Returns the screen y of the first line containing needle, with scrollOffset included, or -1.
     * It uses paint's arithmetic, but the header counts only the title, and the footer counts as
     * font height plus 2 whenever a footer string is set, with no arrow frame.
     */
    public final int findLine(String needle) {
        int footerHeight = 0;
        int headerHeight = 0;
        int lineY = 0;
        if (this.footerLeft != null || this.footerRight != null) {
            footerHeight = font.getHeight() + 2;
        }
        if (this.title != null) {
            headerHeight = font.getHeight() + 2;
        }
        int startY = (headerHeight == 0) ? 5 + this.paddingTop
                : headerHeight + 10 + this.paddingTop;
        if (this.textAlign != 2) {
            lineY = this.y + startY;
        } else {
            int contentHeight = this.lines.length * (font.getHeight() + 2);
            int available = this.height - footerHeight - startY - 2;
            lineY = this.y + startY - 2 + ((available - contentHeight) >> 1);
        }
        for (int i = 0; i < this.lines.length; i++) {
            int rowY = lineY + i * (font.getHeight() + 2) + this.scrollOffset;

            if (this.lines[i].indexOf(needle) != -1) {

                return rowY;
            }
        }
        return -1;
    }

    /**
     * Uses the static linesPerPage from the latest paint of any panel, and page is not
     * range-checked. Example: page 2, 6 lines per page, step 14 gives scrollOffset -168.
     */
    public final void setPage(int page) {
        this.page = page;
        this.scrollOffset = -(this.page * linesPerPage)
                * (font.getHeight() + 2);
    }

    public final void setFooterLeft(String left) {
        this.footerLeft = left;
    }

    static {
        // Twelve entries, the same four values repeated three times; any configure call sets this
        // shared table to null.
        colors = new int[] { 16711680, 65280, 255, 11114769, 16711680,
                65280, 255, 11114769, 16711680, 65280, 255, 11114769 };
    }
}
