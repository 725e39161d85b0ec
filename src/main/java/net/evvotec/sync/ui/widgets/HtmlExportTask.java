/*
 * Runs the export on a background thread: it resolves the first argument as a URI path and streams
 * each TableRowReader row into an HTML file named from the clock. onPostExecute then clears the
 * view's pending-task reference and loads the result into the TextWebView. Cancellation stops the
 * row loop and suppresses the returned URI.
 */
package net.evvotec.sync.ui.widgets;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import tables.TableRowReader;

/**
 * Writes the rows of the given file into an HTML table in a new file next to it
 * and returns the URI of that file.
 */
final class HtmlExportTask extends AsyncTask<String, Void, String> {
    final TextWebView view;

    HtmlExportTask(TextWebView textWebView) {
        this.view = textWebView;
    }

    @Override
    protected final String doInBackground(String... strArr) {
        String str = null;
        File inputFile = new File(Uri.parse(strArr[0]).getPath());
        TableRowReader rowReader = null;
        Writer fileWriter = null;
        try {
            // The name is the millisecond clock value followed by .html, and the file sits in the
            // input file's directory.
            File tempFile = new File(inputFile.getParentFile(), System.currentTimeMillis() + ".html");
            if (tempFile.createNewFile()) {
                rowReader = new TableRowReader(new FileReader(inputFile));
                fileWriter = new FileWriter(tempFile);
                fileWriter.write("<!DOCTYPE html><html><body><table border=\"1\">");
                // Cancellation is checked before every row, so a cancelled export stops between
                // rows and leaves a partly written file.
                while (!isCancelled()) {
                    String line = rowReader.readRow();
                    if (line == null) {
                        break;
                    }
                    // Each row is copied exactly as the reader returns it, with nothing added
                    // between rows.
                    fileWriter.write(line);
                }
                fileWriter.write("</table></body></html>");
                fileWriter.flush();
            }
            // The result stays null when the task is cancelled or an IOException is caught.
            if (!isCancelled()) {
                str = Uri.fromFile(tempFile).toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the reader does not keep
            // the writer from closing.
            if (rowReader != null) {
                try {
                    rowReader.close();
                } catch (IOException e) {
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }
        return str;
    }

    @Override
    protected final void onPostExecute(String str) {
        // The view's reference to this task is dropped before the page is loaded.
        TextWebView.clearCsvTask(this.view);
        if (!isCancelled()) {
            this.view.loadUrl(str);
        }
    }
}
