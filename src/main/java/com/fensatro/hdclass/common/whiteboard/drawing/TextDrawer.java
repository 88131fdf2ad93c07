/*
 * Draws an element's text on the canvas, wrapped to fit between textX and the canvas's right edge,
 * and exports it as a "text" record. Each draw runs wrapLines again, which refills the line list,
 * line count and line height. The draw loop then reads those fields, so they hold valid values
 * only right after wrapLines.
 */
package com.fensatro.hdclass.common.whiteboard.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.util.StringUtils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class TextDrawer extends ElementDrawer {

    /**
     * Height of one line in whole pixels, taken from the font metrics; each line's baseline sits
     * this far below the one before it.
     */
    private int lineHeight;
    /**
     * After wrapLines this always equals the number of entries in lines.
     */
    private int lineCount;
    private Vector lines;

    public TextDrawer(WhiteboardElement element, Context context) {
        super(element, context);
    }


    /**
     * Splits the text at each '\n', and wherever the running sum of rounded-up character widths
     * exceeds screenWidth. An overflow closes the line before the current character, and that
     * character is read again as the first of the next line. Example: screenWidth 25, every
     * character 10 wide, text "abcd": the sums are 10, 20, then 30 at 'c', so "ab" is emitted; 'c'
     * and 'd' then sum to 20 and become "cd" at the last index. The text must be non-null.
     */
    private void wrapLines(int screenWidth) {
        lines = new Vector();
        lineCount = 0;

        //get text line height
        Paint.FontMetrics fm = element.getPaint().getFontMetrics();
        // top is negative, above the baseline, so descent minus top spans the whole line; for
        // example, top -30.5 and descent 8.2 give ceil(38.7) = 39.
        lineHeight = (int) Math.ceil(fm.descent - fm.top);

        //draw multi line text, word wrap
        String currentLine;
        int currentLineWidth = 0;
        int currentLineStart = 0;
        String fullString = element.getText();

        int length = fullString.length();
        for (int i = 0; i < length; i++) {
            char c = fullString.charAt(i);
            float[] widths = new float[1];
            String s = String.valueOf(c);
            // Every character is measured, '\n' included, but a newline's width is never used.
            element.getPaint().getTextWidths(s, widths);
            // A newline ends the current line and is not kept in it. Text ending in '\n' adds no
            // empty last line, while "\n\n" gives two empty lines.
            if (c == '\n') {
                //check (\n)
                lineCount++;
                currentLine = fullString.substring(currentLineStart, i);
                lines.addElement(currentLine);
                currentLineStart = i + 1;
                currentLineWidth = 0;
            } else {
                //check word wrap; a line always keeps at least one character
                int charWidth = (int) Math.ceil(widths[0]);
                currentLineWidth += charWidth;
                // The i > currentLineStart check keeps a character wider than screenWidth on a
                // line of its own instead of looping forever. With a negative width, as when textX
                // lies past the right edge, every character gets its own line.
                if (currentLineWidth > screenWidth && i > currentLineStart) {
                    lineCount++;
                    currentLine = fullString.substring(currentLineStart, i);
                    lines.addElement(currentLine);
                    // Assigns i to the start and then decrements i, so the loop's i++ returns to
                    // this same character.
                    currentLineStart = i--;
                    currentLineWidth = 0;
                } else {
                    // The last character closes the final line; if that character caused a wrap,
                    // it is read again and then reaches this branch.
                    if (i == length - 1) {
                        lineCount++;
                        currentLine = fullString.substring(currentLineStart, length);
                        lines.addElement(currentLine);
                    }
                }
            }
        }

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Skips drawing when StringUtils.isEmpty reports the text empty, which also keeps
        // wrapLines from running on it.
        if (!StringUtils.isEmpty(element.getText())) {
            wrapLines((int) (canvas.getWidth() - element.getTextX()));
            for (int i = 0; i < lineCount; i++) {
                String currentLine = (String) lines.elementAt(i);
                // drawText takes y as the baseline, so textY sets the first line's baseline.
                canvas.drawText(currentLine, element.getTextX(), element.getTextY() + lineHeight * i, element.getPaint());
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("draw_type", "text");
            json.put("text", element.getText());
            json.put("text_size", element.getPaint().getTextSize());
            // The exported position comes from startX/startY, not the textX/textY that draw uses;
            // the element sets these fields separately.
            json.put("start", toJsonPoint(element.getStartX(), element.getStartY()));
            json.put("stroke_width", element.getPaint().getStrokeWidth());
            json.put("text_color", DensityUtils.formatColor(element.getPaint().getColor(), element.getPaint().getAlpha()));
            json.put("cap", element.getPaint().getStrokeCap());
        } catch (JSONException e) {
        }
        return json;
    }
}
