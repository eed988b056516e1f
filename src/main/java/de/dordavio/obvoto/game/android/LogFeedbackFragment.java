/*
 * Shows a feedback dialog and, when the user agrees, gathers the app's log output, zips it with
 * the player account database files and passes the zip to an email app through a share intent. The
 * OK button runs two steps in order. First it reads the app's own tagged log to find process ids
 * from marker lines, and writes one text file per id into the "logs" folder of the app's files
 * directory. Then it zips every non-zip file in that folder and sends the zip. The other button
 * only shows a toast.
 */
package de.dordavio.obvoto.game.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.dordavio.obvoto.game.PlayerAccountDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogFeedbackFragment extends DialogFragment implements DialogInterface.OnClickListener{

    public static final String FRAGMENT_TAG = "logfeedbackfragment_6f28ab6e-d87f-11e5-b5d2-0a1d41d68578";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.ui_logfeedback_title);

        // The message resource is a format string that takes the app name and the version name as
        // its two arguments. The result is parsed as HTML, so any links in it show up as links.
        String message = String.format(getResources().getString(R.string.ui_logfeedback_message), getText(R.string.app_name), getText(R.string.app_version_name));
        TextView messageView = new TextView(getActivity());
        messageView.setText(Html.fromHtml(""+message));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        // These padding values are raw pixels, not sp or dp.
        messageView.setPadding(18, 18, 18, 18);
        // Without this movement method, links rendered by Html.fromHtml would be displayed but
        // would not react to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        builder.setView(messageView);
        // Both buttons report to this fragment's onClick, which tells them apart by the button
        // code.
        builder.setPositiveButton(R.string.ui_ok, this);
        builder.setNegativeButton(R.string.ui_no, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                // The per-pid log files must be written before shareLogs zips the logs folder, or
                // the zip would hold only files left from earlier runs.
                logAllXBattleMessages();
                shareLogs();
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                Toast.makeText(getActivity(),R.string.ui_logfeedback_negative,Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void logAllXBattleMessages() {
        Process process;
        BufferedReader reader;
        InputStream inputStream;
        String currentLine;
        String[] command;
        Set<String> pidSet = new HashSet<>();
        try {
            // "-d" dumps the current buffer and exits instead of streaming. The filter keeps info
            // level and above for the app-name tag and silences every other tag ("*:S"). In brief
            // format a line looks like "I/Tag( 4711): text".
            command = new String[]{"logcat", "-d", "-v", "brief", getString(R.string.app_name)+":I", "*:S"};
            process = Runtime.getRuntime().exec(command);

            inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            // marker lines carry the process id in parentheses
            while((currentLine = reader.readLine()) != null) {
                // Example: "I/Tag( 4711): FindXBattleProcessIdHere" splits at either parenthesis
                // into "I/Tag", " 4711" and ": FindXBattleProcessIdHere", so the trimmed second
                // part is "4711". Collecting the ids in a set drops repeats from repeated markers.
                if (currentLine.contains("FindXBattleProcessIdHere")) {
                    String [] lineParts = currentLine.split("\\(|\\)");
                    if (lineParts.length >= 3) {
                        pidSet.add(lineParts[1].trim());
                        Log.i(getString(R.string.app_name)+"LogRead", "one Process id of interest: "+lineParts[1]);
                    }
                }
            }
            // readLine returns null once logcat -d has finished its dump, so the process is done
            // by this point.
            process.destroy();
            for (String pid : pidSet) {
                logMessagesForPid(pid);
            }
        } catch (IOException e) {
            // An IOException ends the pid collection early. shareLogs still runs afterwards and
            // zips whatever files already exist.
            e.printStackTrace();
        }
    }

    /**
     * Writes every line of the full log dump whose process id, in the parentheses after the tag,
     * is the pid to logs/XBattlelog_<pid>.txt, replacing any earlier file for that pid.
     */
    private void logMessagesForPid(String pid) throws IOException {
        Process process;
        BufferedReader reader;
        InputStream inputStream;
        FileOutputStream fout;
        PrintWriter writerout;
        String currentLine;
        String command;
        try {
            // Parsing checks the pid before anything is created: a non-numeric value throws
            // NumberFormatException, which is caught below, so no file is written. It also
            // normalises the pid, so "0471" becomes 471 in both the file name and the pattern.
            Integer pidInteger = Integer.valueOf(pid);
            File logDirectory = new File(getActivity().getFilesDir(),"logs");
            if (!logDirectory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                logDirectory.mkdir();
            }
            File logFile = new File(logDirectory,"XBattlelog_"+pidInteger+".txt");
            //noinspection ResultOfMethodCallIgnored
            logFile.delete();
            fout = new FileOutputStream(logFile);
            writerout = new PrintWriter(new OutputStreamWriter(fout));
            // This is an unfiltered dump in time format, where each line has a date-time prefix
            // before "I/Tag( 4711): text". Lines from every tag are read and filtered by pid
            // below.
            command = "logcat -d -v time";
            process = Runtime.getRuntime().exec(command);
            inputStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // The whole line must match: any text up to the first "(", optional spaces, exactly
            // the pid, then "):". So pid 47 does not match "( 4711):", because the digits must be
            // followed directly by ")".
            Pattern pidLine = Pattern.compile("[^(]*\\(\\s*" + pidInteger + "\\):.*");
            while((currentLine = reader.readLine()) != null) {
                if (pidLine.matcher(currentLine).matches()) {
                    writerout.println(currentLine);
                }
            }
            process.destroy();
            // Closing the PrintWriter flushes its buffered lines into the file and closes the
            // underlying stream.
            writerout.close();
        } catch (NumberFormatException e) {
            // not a numeric process id, nothing to log
        }
    }

    /**
     * Builds one zip containing the account database and its backup (each only if present) and
     * every non-zip file in logs. It then offers the zip to an activity that handles email.
     */
    private void shareLogs() {
        File logDirectory = new File(getActivity().getFilesDir(),"logs");
        // Without any log file written before, the folder does not exist yet.
        //noinspection ResultOfMethodCallIgnored
        logDirectory.mkdirs();
        int mypid = android.os.Process.myPid();
        // The name carries the current process id, for example XBattleAllLogs_4711.zip. A zip left
        // by an earlier run of this same pid is removed first.
        File logzip = new File(logDirectory, "XBattleAllLogs_" + mypid + ".zip");
        if (logzip.exists()) {
            //noinspection ResultOfMethodCallIgnored
            logzip.delete();
        }
        try {
            FileOutputStream fo = new FileOutputStream(logzip);
            ZipOutputStream zout = new ZipOutputStream(fo);
            File accountDatabaseFile = new File(getActivity().getFilesDir(),PlayerAccountDatabase.DB_FILE_NAME);
            if (accountDatabaseFile.exists()) {
                addToZipFile(accountDatabaseFile, zout);
            }
            File accountDatabaseBackupFile = new File(getActivity().getFilesDir(),PlayerAccountDatabase.DB_FILE_NAME_BAK);
            if (accountDatabaseBackupFile.exists()) {
                addToZipFile(accountDatabaseBackupFile, zout);
            }
            File[] files = logDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Skipping ".zip" files keeps the archive being written, which sits in the
                    // same folder, and zips from other process ids out of the archive.
                    if (!file.getName().endsWith(".zip")) {
                        addToZipFile(file, zout);
                    }
                }
            }
            // Closing the zip stream writes the archive's central directory; without it the zip
            // cannot be read.
            zout.close();
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The private file path becomes a content URI under this authority. FileProvider
            // throws IllegalArgumentException when the file lies outside the paths configured for
            // that provider; this is caught below, and then nothing is shared.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "de.dordavio.obvoto.game.android.fileprovider", logzip);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The "message/rfc822" type limits the matching apps to ones that handle email.
            shareIntent.setType("message/rfc822");
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name) + " Problem, Version " + getText(R.string.app_version_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.ui_logfeedback_mailmessage));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Without this read grant, the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A null result means no installed app handles the intent. Showing the toast instead
            // avoids the ActivityNotFoundException that startActivity would throw.
            if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(shareIntent);
            } else {
                Toast.makeText(getActivity(), R.string.ui_logfeedback_giving_up, Toast.LENGTH_LONG).show();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one file into the zip as a single entry named after its base name, 1024 bytes at a
     * time. putNextEntry throws a ZipException, which is an IOException, if an entry with the same
     * name was already added.
     */
    public void addToZipFile(File file, ZipOutputStream zos) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ZipEntry zipEntry = new ZipEntry(file.getName());
        zos.putNextEntry(zipEntry);
        byte[] bytes = new byte[1024];
        int length;
        while((length = fis.read(bytes)) >= 0) {
            zos.write(bytes, 0, length);
        }
        zos.closeEntry();
        fis.close();
    }
}
