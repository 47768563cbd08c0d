import java.util.ArrayList;

/**
 * Cuts a text at its spaces into lines that fit a width.
 */
public final class TextWrapper {

    // Cuts the text into lines no wider than width in the given font; a longer word stands alone.
    public static String[] wrap(String text, int width, int font) {
        ArrayList<String> lines = new ArrayList<String>();
        String line = "";
        for (String word : text.split(" ")) {
            // The first word of a line is always taken, even when wider than width.
            String joined = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && TextRenderer.stringWidth(font, joined) > width) {
                lines.add(line);
                line = word;
            } else {
                line = joined;
            }
        }
        // Empty text gives one empty line; double spaces stay as they are.
        lines.add(line);
        return lines.toArray(new String[lines.size()]);
    }
}
