package tables;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads comma-separated rows and returns each as an HTML table row. Fields may be quoted; a
 * quoted field may hold commas, doubled quotes and line breaks.
 */
public final class TableRowReader {
    private final BufferedReader reader;

    public TableRowReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    /**
     * Returns the next row as "&lt;tr&gt;&lt;td&gt;...&lt;/td&gt;&lt;/tr&gt;" with the cell text
     * HTML-escaped, or null at the end of the input.
     */
    public String readRow() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        StringBuilder row = new StringBuilder("<tr>");
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (true) {
            if (i >= line.length()) {
                if (quoted) {
                    // A quoted field goes on in the next line.
                    String next = reader.readLine();
                    if (next != null) {
                        field.append('\n');
                        line = next;
                        i = 0;
                        continue;
                    }
                }
                appendCell(row, field);
                break;
            }
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                appendCell(row, field);
                field.setLength(0);
            } else {
                field.append(c);
            }
            i++;
        }
        return row.append("</tr>").toString();
    }

    private static void appendCell(StringBuilder row, CharSequence field) {
        row.append("<td>").append(TextUtils.htmlEncode(field.toString())).append("</td>");
    }

    public void close() throws IOException {
        reader.close();
    }
}
