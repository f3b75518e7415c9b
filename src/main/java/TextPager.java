/*
 * Lays out a string into lines and pages for a fixed-size box and paints the visible rows with
 * inline color changes. setText strips %cN% and %c% markers into a list of color runs keyed by
 * character offset. computeLines then breaks the remaining text by measured font width and at %n%
 * line marks and %p% page marks, avoiding splits inside English words, digit runs and around
 * punctuation. It stores each line as a start/end character pair, plus the first line of each
 * page. setFont and setSize rerun the layout through reflow, and paint maps the graphics clip to a
 * row range and draws each row in pieces cut at color offsets. setPlaceholderColors has to come
 * before setText for color markers to be parsed.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** 图文排版类。帮助类,提供文本内容的分页显示功能。
 * 主要提供的方法有:
 * setDefaultColor():设置默认的对话颜色
 * getContentHeight():读取内容总高度
 * setFont():设置字体
 * setSize():设置页面对话栏的大小
 * paint():绘制内容
 * setPlaceholderColors():设置色彩变换参数
 * setText():设置要显示的文本内容。
 */
public final class TextPager {
    /** 页面显示的文本内容 */
    private String text;

    /** 当前绘制的文本片段。 */
    private String segmentText;
    /** 文本内容的字符总长度。 */
    private int length;
    /** 记录对话栏的页面宽度。 */
    private int width;
    /** 记录对话栏的页面高度。 */
    private int height;
    /** 当前页面将使用的字体。将在构造方法中指定默认字体。 */
    private Font font;
    
    /** 每页最大行数。遇到换页符就会产生一个新页面。由字体和页面高度决定。 */
    private int visibleLines;
    /** 文本换行宽度。由页面宽度决定。 */
    private int lineWidth;
    /** 总页数。 */
    private int pageCount;
    /** 总行数. */
    private int lineCount;
    /** 记录每个页面的起始行，最后一项为总行数。 */
    private int[] pageStarts;
    /** 每两个单元分别记录一行的起始字符和结束字符。 */
    private int[] lineBounds;

    /** 首行字符串起始指针。 */
    private int firstLineStart;
    /** 脏标记。 */
    private int dirty;

    // 着色参数。
    /** %c 占位符对应的颜色数组。 */
    private int[] placeholderColors;
    /** 样式数量。 */
    private int styleCount;
    /** 当前配色的索引. */
    private int styleIndex;
    /** 各样式的颜色，-1 表示默认颜色。 */
    private int[] styleColors;
    /** 各样式的起始字符位置。 */
    private int[] styleOffsets;
    
    // 默认文本颜色，初始为白色。
    private int defaultColor;

    // 绘制片段的位置与范围。
    private int segmentX;
    /**
     * Scratch positions shared by computeLines and paint; paint overwrites them on every row, so
     * after painting they no longer describe the layout.
     */
    private int segmentStart;
    private int segmentLength;
    private int segmentEnd;

    /** Construct an empty text element with the default font and size, and
     * white as the default color.
     */
    public TextPager() {
        // Width and height are still 0 here, so the setSize call below always differs and runs
        // reflow, which needs this font to be set first.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Text is still null at this point, so reflow only computes lineWidth and visibleLines
        // without building any lines.
        setSize(24, 22);
        defaultColor = 0xffffff;
    }

    // 重设布局。
    private void reflow() {
        // 根据字体大小和页面高宽,确定最大行数。
        this.lineWidth = width - 4;
        // A page of n rows needs n*fontHeight + (n-1)*2 pixels, so n = (height+2)/(fontHeight+2);
        // for example, height 22 and font height 10 give 24/12 = 2 rows.
        this.visibleLines = (height + 2) / (font.getHeight() + 2);
        if (this.text != null) {
            // Before setText there is nothing to lay out; setText runs computeLines itself.
            computeLines();
        }
    }

    /** 将 %kN% 替换为 args[N]。 */
    private static String formatArgs(String str, String[] args) {
        // setText passes null args, so there the input comes back unchanged.
        if (str == null || args == null) {
            return str;
        }
        StringBuffer buf = new StringBuffer(str); // 记录添补后的语句。
        int start = -1;
        int end = -1;
        // The loop edits buf and copies it back into str after each replacement, so indexes found
        // in str always match buf.
        for (start = str.indexOf("%k"); start >= 0; start = str.indexOf("%k", start)) {
            end = str.indexOf("%", start + 1);
            if (end < 0) {
                start = -1;
                break;
            }

            try {
                // The digits between "%k" and the next "%" pick the argument, so "%k1%" selects
                // args[1].
                int index = Integer.parseInt(str.substring(start + 2, end));
                if (index < args.length) {
                    // Start is not advanced after a replacement, so the next search begins at the
                    // inserted argument and scans it for markers too.
                    buf.delete(start, end + 1);
                    buf.insert(start, args[index]);
                    str = buf.toString();
                }
                else {
                    // An out-of-range index leaves the marker in place and resumes the search
                    // after its closing "%".
                    start = end + 1;
                }

            }
            catch (NumberFormatException ex) {
                start = end + 1;
            }
            // Stops once the resume point passes the end, since indexOf would find nothing there
            // anyway.
            if (start >= str.length()) {
                start = -1;
                break;
            }
        }
        return str;
    }

    private void addStyle(int color, int offset) {
        // A marker that repeats the current run's color adds no new run, so paint never splits a
        // line where the color does not change.
        if (this.styleCount > 0 && this.styleColors[this.styleCount - 1] == color) {
            return;
        }

        // The arrays grow by 5 slots when full; new slots get -1, the same value setText uses for
        // unused entries.
        if (this.styleCount == this.styleColors.length) {
            int[] oldArray = this.styleColors;
            this.styleColors = new int[oldArray.length + 5];
            for (int i = this.styleColors.length - 1; i >= 0; --i) {
                if (i >= oldArray.length) {
                    this.styleColors[i] = -1;
                }
                else {
                    this.styleColors[i] = oldArray[i];
                }
            }
            oldArray = this.styleOffsets;
            this.styleOffsets = new int[oldArray.length + 5];
            for (int i = this.styleOffsets.length - 1; i >= 0; --i) {
                if (i >= oldArray.length) {
                    this.styleOffsets[i] = -1;
                }
                else {
                    this.styleOffsets[i] = oldArray[i];
                }
            }
        }
        // Runs are appended in text order, which paint relies on when it steps forward through
        // styleIndex.
        this.styleColors[this.styleCount] = color;
        this.styleOffsets[this.styleCount] = offset;
        ++this.styleCount;
    }

    /** Set this element's text value and reflow the text.
     * %cN% switches to the color placeholderColors[N], %c% back to the default color.
     */
    public final void setText(String inputText) {
        // With null args formatArgs returns the input as is, so %k markers remain in the text.
        text = formatArgs( inputText, null );

        StringBuffer buf = new StringBuffer(text);

        // 重设语法-颜色参数
        styleCount = 1;
        // Run 0 always starts at offset 0 in the default color, so paint's backward search for a
        // line's run always finds one.
        styleColors = new int[5];
        styleOffsets = new int[5];
        for (int i = 4; i >= 0; --i) {
            if (i == 0) {
                // 0xffffffff is the int -1, the value that means "use defaultColor" here and in
                // paint.
                styleColors[i] = 0xffffffff;
                styleOffsets[i] = 0;
            } else {
                styleColors[i] = 0xffffffff;
                styleOffsets[i] = -1;
            }
        }
        styleIndex = 0;
        
        // 记录语法对应的STYLE。分析%c语法，设置对话文字颜色。
        int start = -1;
        int end = -1;
        if ( this.placeholderColors != null ) {
            // The %c markers are only parsed when placeholderColors was set beforehand; otherwise
            // they stay in the text as plain characters.
            for (start = this.text.indexOf("%c"); start >= 0; start = this.text.indexOf("%c", start)) {
                // A "%c" with no later "%" cannot be a marker, so parsing ends there.
                end = this.text.indexOf("%", start + 1);
                if (end < 0) {
                    start = -1;
                    break;
                }

                // "%c%" with nothing between switches back to the default color.
                if (end == start + 2) {
                    // The offset is taken in the text with all earlier markers already removed,
                    // and only later characters are deleted afterwards, so each recorded offset
                    // stays valid in the final text.
                    addStyle( 0xffffffff, start); // 缺省
                    buf.delete(start, end + 1);
                    text = buf.toString();  // 替换后。
                }
                else {
                    try {
                        // For example, "%c2%" uses placeholderColors[2] from that offset on.
                        int colorIndex = Integer.parseInt(text.substring(start + 2, end));
                        if ( colorIndex < placeholderColors.length ) {
                            addStyle(placeholderColors[colorIndex], start);
                            buf.delete(start, end + 1);
                            text = buf.toString();  // 替换后。
                         }
                        else {
                            // Markers with an index past the array or non-numeric content stay in
                            // the text, and scanning resumes after their closing "%".
                            start = end + 1;
                        }
                    }
                    catch (NumberFormatException ex) {
                        start = end + 1;
                    }
                }

                if (start >= text.length()) {
                    start = -1;
                    break;
                }
            }
        }

        this.length = this.text.length();
        computeLines();
        // Any value other than -1 makes the next paint record firstLineStart again.
        dirty = -2;
        firstLineStart = 0;
    }

    /** 设置缺省色彩。 */
    public final void setDefaultColor(int color) {
        defaultColor = color;
    }

    /** Set the colors referenced by %cN% placeholders. */
    public final void setPlaceholderColors(int[] colors) {
        placeholderColors = colors;
    }

    /** 计算页面分页数据。同时记录各行的断点。 */
    private void computeLines() {
    	int measuredEnd;  // 调整前的行终点。
    	// Both mark positions are searched once here and then advanced only as each mark is
    	// consumed.
    	int idxBreak = text.indexOf("%n%"); // %n% 换行符的位置。
    	int stringWidth;
    	int idxDelim; // 下一个分隔符的位置。
    	
    	int idxPageDelim = text.indexOf("%p%"); // %p% 分页符的位置。
    	// The nearer mark decides the next forced break; on a tie the page mark wins.
    	int delimType; // 分隔符类型：1 分页，0 换行，-1 无。
        // 按首字符宽度估算每行字符数。
        int charsPerLine = lineWidth / font.charWidth(length > 0 ? text.charAt(0) : ' ');

        // No line is shorter than one character, so length + 2 page starts and 2 * (length + 1)
        // line bounds are upper limits, even for empty text. The arrays are trimmed at the end.
        pageStarts = new int[this.length + 2];
        // 记录每行的起始与结束位置。
        lineBounds = new int[(this.length + 1) << 1];

        pageCount = 0;
        lineCount = 0;
        pageStarts[pageCount] = 0;
        lineBounds[lineCount] = 0;
        
        segmentStart = 0;
        segmentEnd = 0;
        
        // 找出最近的分隔符。
        if (idxPageDelim < 0 && idxBreak < 0) {
        	idxDelim = -1;
        	delimType = -1;
        } else if (idxPageDelim >= 0 && (idxPageDelim <= idxBreak || idxBreak < 0)) {
        	idxDelim = idxPageDelim;
        	delimType = 1;
        } else {
        	idxDelim = idxBreak;
        	delimType = 0;
        }
        
        // 遍历所有文本内容。
        while (segmentEnd < length) {
            // charsPerLine carries the previous line's fitted count forward as the first guess, so
            // most lines need few width measurements.
            segmentEnd = Math.min(segmentStart + charsPerLine, length);
            stringWidth = font.stringWidth(text.substring(segmentStart, segmentEnd));

            // 小于单行最长文本。segment is too small, more chars can fit into one line.
            if (stringWidth <= lineWidth) {
                // Characters are added one at a time while the wider string stays below lineWidth;
                // with lineWidth 100 and a 10-char guess measuring 90, an 11-char string at 98 is
                // kept and a 12-char one at 106 stops the loop.
                if (segmentEnd < length && stringWidth < lineWidth) {
                    // can include next char if it fits
                    do {
                        stringWidth = font.stringWidth(text.substring(segmentStart, segmentEnd + 1));
                        if (stringWidth >= lineWidth) {
                            break;
                        }
                        segmentEnd++;
                    } while (segmentEnd != length);
                    charsPerLine = segmentEnd - segmentStart;  // 字符数量
                }
            }
            else {  // 大于单行最长文本。segment is too large, fewer chars can fit into one line.
                // Characters are dropped from the end until the string fits within lineWidth.
                do {
                    segmentEnd--;
                } while ((stringWidth = font.stringWidth(text.substring(segmentStart, segmentEnd))) > lineWidth);
                charsPerLine = segmentEnd - segmentStart;
            }
            
            // 在分隔符处断行。
            if (idxDelim > -1 && segmentEnd >= idxDelim) {
                // A mark inside the fitted range cuts the line just before the mark.
                segmentEnd = idxDelim;
                if (segmentEnd == segmentStart) {
                    stringWidth = 0;
                } else if (segmentEnd > segmentStart) {
                    stringWidth = font.stringWidth(text.substring(segmentStart, segmentEnd));
                }

                if (stringWidth <= lineWidth) {
                    lineBounds[lineCount << 1] = segmentStart;
                    lineBounds[(lineCount << 1) + 1] = segmentEnd;
                    // Moves past the three-character mark; segmentStart is now beyond segmentEnd,
                    // so the punctuation block below is skipped for this line.
                    segmentStart = segmentEnd + 3;  // 跳过三个字符的分隔符。
                    // After a page mark, or when the page is full, the current line index is
                    // recorded as a new page start.
                    if (delimType == 1 || lineCount - pageStarts[pageCount] >= visibleLines) {
                        pageStarts[++pageCount] = lineCount;
                    }
                    lineCount++;
                    // 查找下一个同类分隔符。
                    if ( delimType == 0) {
                        // Only the mark type just consumed is searched again; the other one is
                        // still ahead.
                        idxBreak = text.indexOf("%n%", segmentStart);
                    }
                    else {
                        idxPageDelim = text.indexOf("%p%", segmentStart);
                    }
                    if (idxPageDelim < 0 && idxBreak < 0) {
                        idxDelim = -1;
                        delimType = -1;
                    } else if (idxPageDelim >= 0 && (idxPageDelim <= idxBreak || idxBreak <= 0)) {
                        idxDelim = idxPageDelim;
                        delimType = 1;
                    } else {
                        idxDelim = idxBreak;
                        delimType = 0;
                    }

                }
            }

            // 标点和单词处理，调整行的终点。
            if (segmentEnd > segmentStart && segmentEnd <= length) {
                // measuredEnd keeps the fitted end so it can be restored if the adjustments would
                // empty the line.
                measuredEnd = segmentEnd;
                char ch;
                if (segmentEnd < length) {
                    // 行尾不能落在结束标点前，也不能把单词或数字拆开。
                    ch = Character.toLowerCase(text.charAt(segmentEnd));
                    // For "word." with the end on '.', the end backs up to 'd'; the word check
                    // below then backs up to the start of "word", so "word." moves whole to the
                    // next line.
                    while (segmentEnd > segmentStart
                            && ".,)]}:;'\"!?\u3002\uff0c\uff09\uff1a\uff1b\u2019\u201d\uff01\uff1f".indexOf("" + ch) >= 0) {
                        --segmentEnd;
                        ch = text.charAt(segmentEnd);
                    }
                    // Keep word (for English only)
                    if (ch >= 'a' && ch <= 'z') {
                        if (segmentEnd > segmentStart) {
                            ch = Character.toLowerCase(text.charAt(segmentEnd - 1)); // see if char is in middle of word
                            while (ch >= 'a' && ch <= 'z') {
                                --segmentEnd;
                                if (segmentEnd <= segmentStart) {  // cannot break in middle of word
                                    segmentEnd = measuredEnd;
                                    break;
                                }
                                ch = Character.toLowerCase(text.charAt(segmentEnd - 1));
                            }
                        }
                        else {
                            segmentEnd = measuredEnd;
                        }
                    }
                    // 数字同样不拆开。
                    else if (ch >= '0' && ch <= '9') {
                        // Digit runs are handled like words, so a number is not split across lines
                        // unless it fills the whole line.
                        if (segmentEnd > segmentStart) {
                            ch = text.charAt(segmentEnd - 1); // see if char is in middle of word
                            while (ch >= '0' && ch <= '9') {
                                segmentEnd--;
                                if (segmentEnd <= segmentStart) { // cannot break in middle of word
                                    segmentEnd = measuredEnd;
                                    break;
                                }
                                ch = text.charAt(segmentEnd - 1);
                            }
                        }
                        else {
                            segmentEnd = measuredEnd;
                        }
                    }
                }
                // 行尾不能是开头括号或引号。
                if (segmentEnd > segmentStart) {
                    // Opening brackets and quotes at the line end are pushed to the next line to
                    // stay with the text they open.
                    ch = text.charAt(segmentEnd - 1);

                    while (segmentEnd > segmentStart && "([{'\"\uff08\u2018\u201c".indexOf("" + ch) >= 0) {
                        --segmentEnd;
                        if (segmentEnd <= segmentStart) {
                            break;
                        }
                        ch = text.charAt(segmentEnd - 1);
                    }
                }
                // When the adjustments leave nothing, the measured end is used instead, so each
                // pass still consumes characters.
                if (segmentEnd == segmentStart) { // 无法调整时保持原终点。
                    segmentEnd = measuredEnd;
                } else {
                    // 跳过行首的单个空格。
                    // A single leading space is dropped, but a run of two or more is kept.
                    if (text.charAt(segmentStart) == ' '
                            && segmentStart < length - 1
                            && text.charAt(segmentStart + 1) != ' ') {
                        segmentStart++; // skip space.
                    }
                }

                // Line i uses slots 2i and 2i+1, start inclusive and end exclusive.
                lineBounds[lineCount << 1] = segmentStart;// 偶数单元
                lineBounds[(lineCount << 1) + 1] = segmentEnd;// 奇数单元
                segmentStart = segmentEnd;
                // With visibleLines 2 and five lines, page starts become 0, 2 and 4, and the final
                // entry added after the loop gives [0, 2, 4, 5].
                if (lineCount - pageStarts[pageCount] >= visibleLines) {
                    pageStarts[++pageCount] = lineCount;  // 开始新的一页。
                }
                lineCount++;
            }
        }
        
        // The arrays are cut to the used length, so lineBounds.length is exactly 2 * lineCount.
        int[] trimmedLineBounds = new int[lineCount << 1];
        System.arraycopy(lineBounds, 0, trimmedLineBounds, 0, trimmedLineBounds.length);
        lineBounds = trimmedLineBounds;

        // 末项记录总行数。
        pageStarts[++pageCount] = lineCount;
        // pageCount ends one past the last real page index, so empty text yields [0, 0] and a
        // pageCount of 1.
        int[] trimmedPageStarts = new int[pageCount + 1];
        System.arraycopy(pageStarts, 0, trimmedPageStarts, 0, trimmedPageStarts.length);
        pageStarts = trimmedPageStarts;
    }

    /** 设置字体 change the font and reflow
     * @param font is the new font */
    public final void setFont(Font font) {
        // Compares by reference, so only the same Font object skips the reflow.
        if (this.font == font) {
            return;
        }
        this.font = font;
        reflow();
    }

    /** Change the draw size and reflow.
     * @param width is the new width
     * @param height is the new height */
    public final void setSize(int width, int height) {
        // An unchanged size returns early and keeps the current layout.
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        reflow();
    }

    /** Paints viewable area of this element on the given graphics object.
     * g is the graphics to paint on.
     * offsetX is the left of the drawable area.
     * offsetY is the top of the drawable area. */
    public final void paint(Graphics g, int offsetX, int offsetY) {
        int x = offsetX;
        int y = offsetY;
        int currentColor;
        int endRow = 1;
        int row;

        g.setFont(font);

        // 扫描起始行，终止行。
        row = Math.max(0, (g.getClipY() - y + 2) / (font.getHeight() + 2));
        // Row r is drawn at y + r*(fontHeight+2), so rows at or after lineCount lie below the text
        // and nothing needs drawing.
        if (row < lineCount) {
            // Rounds up so a partly visible last row is drawn; with font height 10, y 0 and a clip
            // from 0 to 30, rows 0 to 2 are drawn.
            endRow = Math.min(lineCount,
                    (g.getClipY() + g.getClipHeight() - y + font.getHeight() + 1) / (font.getHeight() + 2));
        }
        else {
        	// 无需扫描。
            endRow = -1;
        }
        if (endRow < 0) {
            return;
        }

        // Set on the first paint after setText, which leaves dirty at -2.
        if (-1 != dirty) {
        	// 记录首行的起始位置。
            firstLineStart = lineBounds[row << 1];
            dirty = -1;
        }

        // 找出首行所用的样式。
        for (styleIndex = styleCount - 1; styleIndex >= 0 && styleOffsets[styleIndex] > lineBounds[row << 1]; --styleIndex) {
        }

        // 默认色彩。
        if (styleColors[styleIndex] != 0xffffffff) {
            // The color run found for the first visible row sets the starting color; the default
            // marker falls back to defaultColor.
            currentColor = styleColors[styleIndex];
        } else {
            currentColor = defaultColor;
        }

        g.setColor(currentColor);

        // 逐行绘制。
        for (; row < endRow; ++row) {
            // Each row is painted from its stored character bounds; markers were removed in
            // setText, so these index plain text.
            segmentStart = lineBounds[row << 1];  // starting char pointer.
            segmentEnd = lineBounds[(row << 1) + 1];  // end charpointer.
            // discard empty lines
            if (segmentStart >= segmentEnd) {
                // Lines made only by consecutive marks have start equal to end and are not drawn.
                continue;
            }

            // 左边距。
            segmentX = 2;

            // 按样式断点拆分行片段。
            if (styleIndex + 1 < styleCount && styleOffsets[styleIndex + 1] - 1 < segmentStart) {
                styleIndex++;
            }

            // For a row covering chars 10 to 20 with the next run at 15, chars 10 to 14 are drawn
            // first, then 15 to 19 in the new color.
            if (styleIndex + 1 < styleCount && styleOffsets[styleIndex + 1] < segmentEnd) {
                segmentLength = styleOffsets[styleIndex + 1] - segmentStart;
            } else {
                segmentLength = segmentEnd - segmentStart;
            }

            // Each pass draws one piece of the row in one color and moves right by that piece's
            // width.
            while (true) {
            	// 切换颜色。
                if (styleColors[styleIndex] != 0xffffffff) {
                    if (currentColor != styleColors[styleIndex]) {
                        currentColor = styleColors[styleIndex];
                        g.setColor(currentColor);
                    }
                } else {
                    if (currentColor != defaultColor) {
                        currentColor = defaultColor;
                        g.setColor(currentColor);
                    }
                }
                
                // clip the string.
                segmentText = text.substring(segmentStart, segmentStart + segmentLength);

                // draw the string
                g.drawString(segmentText, x + segmentX, y + row * (font.getHeight() + 2), Graphics.LEFT | Graphics.TOP);

                // see if we have to draw remaining line segment
                if (segmentEnd - segmentStart - segmentLength <= 0) {
                    // Stops when the piece just drawn reaches the row's end.
                    break;
                }
                // calculate the next line segment.
                segmentX += font.stringWidth(segmentText);
                // The next piece begins where the last one ended, and the same run checks as above
                // pick its color and length.
                segmentStart += segmentLength;

                if (styleIndex + 1 < styleCount && styleOffsets[styleIndex + 1] - 1 < segmentStart) {
                    styleIndex++;
                }

                if (styleIndex + 1 < styleCount && styleOffsets[styleIndex + 1] < segmentEnd) {
                    segmentLength = styleOffsets[styleIndex + 1] - segmentStart;
                } else {
                    segmentLength = segmentEnd - segmentStart;
                }
            }
        }
    }


    /** Return the total height of the laid-out text. */
    public final int getContentHeight() {
        // Every row takes fontHeight + 2 pixels except the last, which has no gap below it; with
        // no lines the result is -2.
        return lineCount * (font.getHeight() + 2) - 2;
    }
}
