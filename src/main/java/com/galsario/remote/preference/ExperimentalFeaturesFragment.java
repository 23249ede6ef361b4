/*
 * Settings fragment with a button that mails the device's logcat output. The button stays visible
 * only when the hosting activity's bHasDvmtest flag and Common.isEnableSendLog() are both true. A
 * click builds an ACTION_SEND intent and a header of device details, then CollectLogTask runs
 * logcat off the main thread. The task keeps the newest 100000 characters and prepends the header.
 * It then puts the result into the intent, either as the mail body or as a file on external
 * storage, and opens a chooser. Cancelling the progress dialog cancels the task, and in attachment
 * mode onResume deletes the written file.
 */
package com.galsario.remote.preference;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExperimentalFeaturesFragment extends Fragment implements
        View.OnClickListener
{
    private static final String TAG = "ExperimentalFeaturesFragment";
    private Button mSendLogBtn;

    private static final String LOG_MAIL_CC_TO = "log-cc@mail.example";
    private static final String LOG_MAIL_TO = "log-inbox@mail.example";
    private static final String LOG_MAIL_PREFIX = "[strc-ioslog]";
    private static final String LOG_MAIL_FORMAT = "yyyy/MM/dd HH:mm:ss";
    private static final String LOG_ATTACH_FORMAT = "yyyy-MM-dd HH-mm-ss";
    private static final String LOG_ATTACH_POSTFIX = ".log";
    /**
     * Attachment file name, set only in attachment mode; cancellCollectTask and onResume use it to
     * delete the file.
     */
    private String mLogfilename = null;
    /**
     * True sends the log as an attached file, false puts it in the mail body; it starts false.
     */
    private static boolean LOG_BY_MAIL_ATTACH = false;

    private static final boolean DEBUG = false;
    private static final String LINE_SEPARATOR = System
            .getProperty( "line.separator" );

    // The maximum number of bytes to fetch from the log
    private final int MAX_LOG_MESSAGE_LENGTH = 100000;
    private ProgressDialog mProgressDialog;
    private CollectLogTask mCollectLogTask;
    private String mAdditonalInfo;
    /**
     * Built by SendLogByMail and completed in onPostExecute, so both must run in that order for
     * the same send.
     */
    private Intent mSendIntent;
    /**
     * Shared so the attachment name carries the same moment as the mail subject.
     */
    private Date mCurDate;

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // Looks the button up in the activity's view tree; onActivityCreated runs after
        // onCreateView has inflated the layout.
        mSendLogBtn = (Button) getActivity().findViewById( R.id.send_log_btn );
        // Requires the host to be a RemotePreference; any other activity causes a
        // ClassCastException here.
        RemotePreference act = (RemotePreference) getActivity();
        boolean is_dvm_tester = act.bHasDvmtest;
        // Hidden unless both conditions hold; the click listener is attached either way.
        if ( ( !is_dvm_tester ) || ( !Common.isEnableSendLog() ) )
        {
            mSendLogBtn.setVisibility( View.GONE );
        }
        mSendLogBtn.setOnClickListener( this );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {

        View view = inflater.inflate( R.layout.experimental_features, container,
                false );

        return view;
    }
    
    
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            case R.id.send_log_btn:
                SendLogByMail();
                break;
        }
    }
    
    private void SendLogByMail()
    {

        SimpleDateFormat curFormater = new SimpleDateFormat( LOG_MAIL_FORMAT );
        mCurDate = new Date();
        String t_date = curFormater.format( mCurDate );
        mSendIntent = new Intent( Intent.ACTION_SEND );
        mSendIntent.setType( "text/plain" );
        mSendIntent.putExtra( Intent.EXTRA_EMAIL, new String[] { LOG_MAIL_TO } );
        mSendIntent.putExtra( Intent.EXTRA_CC, new String[] { LOG_MAIL_CC_TO } );
        // The subject is the prefix followed directly by the timestamp, with no space between
        // them.
        mSendIntent.putExtra( Intent.EXTRA_SUBJECT, LOG_MAIL_PREFIX + t_date );
        mSendIntent.putExtra( Intent.EXTRA_TEXT, "body of email" );
        // The header is filled from the package version, the OS release, the parsed /proc/version,
        // the device model and the default time zone ID; the other fields are left blank for the
        // user.
        mAdditonalInfo = "[Problem description]:\n"
                + "Please description the problem you encountered here\n"
                + "Note that this log system is only to help ExampleSoft gather log information for experimental features.\n"
                + "For regular function problems, please visit http://support.example\n"
                + "[Bug SN]:\n" + "[Software Version]:"
                + getVersionNumber( getActivity() ) + "\n"
                + "[Firmware Version]:" + Build.VERSION.RELEASE + "\n"
                + "[Kernel version]:" + getFormattedKernelVersion() + "\n"
                + "[HW model]:" + Build.MODEL + "\n" + "[CPU]:\n" + "[RAM]:\n"
                + "[OS]:\n" + "[Connection Type]:\n" + "[Location]:"
                + TimeZone.getDefault().getID() + "\n";
        // Only the format is set here; mBuffer and mFilterSpecs are never assigned in this class,
        // so they stay null.
        mFormat = "time";
        collectAndSendLog();
    }

    private String mFormat;
    private String mBuffer;
    private String[] mFilterSpecs;

    /**
     * Builds logcat arguments in the order -v format, -b buffer, then filter specs, skipping any
     * that are null. With only mFormat set to "time", the list is ["-v", "time"] and the final
     * command is logcat -d -v time.
     */
    void collectAndSendLog()
    {
        ArrayList<String> list = new ArrayList<String>();
        if ( mFormat != null )
        {
            list.add( "-v" );
            list.add( mFormat );
        }

        if ( mBuffer != null )
        {
            list.add( "-b" );
            list.add( mBuffer );
        }

        if ( mFilterSpecs != null )
        {
            for ( String filterSpec : mFilterSpecs )
            {
                list.add( filterSpec );
            }
        }

        // The running task is kept so the progress dialog's cancel can stop it.
        mCollectLogTask = (CollectLogTask) new CollectLogTask()
                .execute( list );
    }

    /**
     * Only a task in RUNNING state is cancelled; cancel(true) may interrupt its thread, and the
     * reference is cleared only in that case.
     */
    private void cancellCollectTask()
    {
        if ( mCollectLogTask != null )
        {
            if ( mCollectLogTask.getStatus() == AsyncTask.Status.RUNNING )
            {
                mCollectLogTask.cancel( true );
                if ( LOG_BY_MAIL_ATTACH )
                    deleteLogOnSD( mLogfilename );
                mCollectLogTask = null;
            }
        }
    }

    void showErrorDialog( String errorMessage )
    {
        // The OK listener is empty; the dialog closes on the button press itself.
        new AlertDialog.Builder( getActivity() )
                .setTitle( getString( R.string.app_name ) )
                .setMessage( errorMessage )
                .setIcon(
                        R.drawable.ic_dialog_alert_holo_light )
                .setPositiveButton( android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton )
                            {

                            }
                        } ).show();
    }

    private void showProgressDialog( String message )
    {
        // A new dialog is made for each run; it is cancelable, so backing out triggers
        // cancellCollectTask.
        mProgressDialog = new ProgressDialog( getActivity() );
        mProgressDialog.setIndeterminate( true );
        mProgressDialog.setMessage( message );
        mProgressDialog.setCancelable( true );
        mProgressDialog
                .setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        cancellCollectTask();
                    }
                } );
        mProgressDialog.show();
    }

    private void dismissProgressDialog()
    {
        // The reference is cleared only when the dialog was showing and got dismissed.
        if ( ( mProgressDialog != null ) && ( mProgressDialog.isShowing() ) )
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Runs logcat on a background thread and returns its output, or null when an IOException
     * occurs, for onPostExecute on the main thread.
     */
    private class CollectLogTask extends
            AsyncTask<ArrayList<String>, Void, StringBuilder>
    {

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before doInBackground, so the dialog is up while logcat
            // runs.
            showProgressDialog( getString( R.string.send_log_progressing ) );
        }

        @Override
        protected StringBuilder doInBackground( ArrayList<String>... params )
        {
            StringBuilder log = new StringBuilder();

            try
            {
                ArrayList<String> commandLine = new ArrayList<String>();
                commandLine.add( "logcat" ); //$NON-NLS-1$
                commandLine.add( "-d" ); //$NON-NLS-1$

                // Extra arguments go after the "-d" (dump) option
                final ArrayList<String> list = ( params != null && params.length > 0 ) ? params[0]
                        : null;
                if ( list != null )
                {
                    commandLine.addAll( list );
                }

                // Passing an argument array runs logcat directly, without shell parsing; only its
                // standard output is read.
                Process process = Runtime.getRuntime().exec(
                        commandLine.toArray( new String[0] ) );

                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader( process.getInputStream() ) );

                String line;
                // Each line is appended with the platform line separator, because readLine strips
                // line endings.
                while ( ( line = bufferedReader.readLine() ) != null )
                {
                    log.append( line );
                    log.append( LINE_SEPARATOR );
                }
                bufferedReader.close();
                // The process is destroyed only after its output reaches end of stream.
                process.destroy();

            }
            catch ( IOException e )
            {
                Log.e( TAG, "CollectLogTask.doInBackground failed", e ); //$NON-NLS-1$
                // No log: onPostExecute shows the failure dialog.
                return null;
            }

            return log;
        }

        @Override
        protected void onPostExecute( StringBuilder log )
        {
            if ( log != null )
            {
                // Keep only the last MAX_LOG_MESSAGE_LENGTH characters
                int bufferToRemove = Math.max( log.length()
                        - MAX_LOG_MESSAGE_LENGTH, 0 );
                // For a 120000-character log, bufferToRemove is 120000 - 100000 = 20000, so the
                // oldest 20000 characters are deleted; a 5000-character log gives 0 and stays
                // whole.
                if ( bufferToRemove > 0 )
                {
                    log.delete( 0, bufferToRemove );
                }

                // Prepend additional info to log.
                if ( mAdditonalInfo != null )
                {
                    // Inserting the separator first and then the header at index 0 yields header,
                    // separator, log.
                    log.insert( 0, LINE_SEPARATOR );
                    log.insert( 0, mAdditonalInfo );
                }
                // Send the log either as an attached file or as the mail body
                if ( LOG_BY_MAIL_ATTACH )
                {
                    // This pattern uses hyphens instead of slashes and colons, so the timestamp
                    // forms a single file name.
                    SimpleDateFormat curFormater = new SimpleDateFormat(
                            LOG_ATTACH_FORMAT );
                    String t_date = curFormater.format( mCurDate );
                    mLogfilename = LOG_MAIL_PREFIX + t_date
                            + LOG_ATTACH_POSTFIX;
                    String filepath = generateLogOnSD( mLogfilename,
                            log.toString() );
                    mSendIntent.putExtra( Intent.EXTRA_TEXT, mAdditonalInfo );
                    mSendIntent.putExtra( Intent.EXTRA_STREAM,
                            Uri.parse( "file://" + filepath ) );
                }
                else
                {
                    mSendIntent.putExtra( Intent.EXTRA_TEXT, log.toString() );
                }

                // The chooser lets the user pick the app that sends the mail.
                startActivity( Intent.createChooser( mSendIntent,
                        getString( R.string.send_log_text ) ) );

                dismissProgressDialog();
            }
            else
            {
                dismissProgressDialog();
                showErrorDialog( getString( R.string.send_log_failed ) );
            }

        }
    }

    // Writes the log to a file on external storage and returns its path
    private String generateLogOnSD( String sFileName, String sBody )
    {
        // An IOException is swallowed; the path is computed before writing, so it is returned even
        // if the write fails.
        String logpath = null;
        try
        {
            File root = Environment.getExternalStorageDirectory();
            File logfile = new File( root, sFileName );
            logpath = logfile.getAbsolutePath();
            FileWriter writer = new FileWriter( logfile );
            writer.append( sBody );
            writer.flush();
            writer.close();
        }catch(IOException e)
        {
        }
        return logpath;
    }

    private void deleteLogOnSD( String sFileName )
    {
        // A null name, as before any attachment is written, does nothing.
        if ( sFileName != null )
        {
            File root = Environment.getExternalStorageDirectory();
            File logfile = new File( root, sFileName );
            if ( logfile != null )
                logfile.delete();
        }
    }

    private static String getVersionNumber( Context context )
    {
        // "?" is returned when the package manager cannot find this package.
        String version = "?";
        try
        {
            PackageInfo packagInfo = context.getPackageManager()
                    .getPackageInfo( context.getPackageName(), 0 );
            version = packagInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
        }
        return version;
    }

    /**
     * Reads the first line of /proc/version and reduces it to release, builder, build number and
     * date, or returns "Unavailable" on a mismatch or read error.
     */
    private String getFormattedKernelVersion()
    {
        String procVersionStr;

        try
        {
            // A 256-character buffer suffices because only one line is read.
            BufferedReader reader = new BufferedReader( new FileReader(
                    "/proc/version" ), 256 ); //$NON-NLS-1$
            try
            {
                procVersionStr = reader.readLine();
            }
            finally
            {
                reader.close();
            }

            final String PROC_VERSION_REGEX = "\\w+\\s+" + /* ignore: Linux */
            "\\w+\\s+" + /* ignore: version */
            "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
            "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /*
                                                        * group 2:
                                                        * (xxxxxx@xxxxx.
                                                        * constant )
                                                        */
            "\\([^)]+\\)\\s+" + /* ignore: (gcc ..) */
            "([^\\s]+)\\s+" + /* group 3: #26 */
            "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
            "(.+)"; /* group 4: date */

            Pattern p = Pattern.compile( PROC_VERSION_REGEX );
            Matcher m = p.matcher( procVersionStr );

            if ( !m.matches() )
            {
                Log.e( TAG, "Regex did not match on /proc/version: " //$NON-NLS-1$
                        + procVersionStr );
                return "Unavailable"; //$NON-NLS-1$
            }
            else if ( m.groupCount() < 4 )
            {
                Log.e(
                        TAG,
                        "Regex match on /proc/version only returned " + m.groupCount() //$NON-NLS-1$
                                + " groups" ); //$NON-NLS-1$
                return "Unavailable"; //$NON-NLS-1$
            }
            else
            {
                // For the sample in the pattern comments this yields "2.6.22-omap1", newline, the
                // builder in parentheses minus anything after its first dot, a space, "#26",
                // newline, then the date text.
                return ( new StringBuilder( m.group( 1 ) ).append( "\n" ).append( //$NON-NLS-1$
                        m.group( 2 ) ).append( " " ).append( m.group( 3 ) ) //$NON-NLS-1$
                        .append( "\n" ).append( m.group( 4 ) ) ).toString(); //$NON-NLS-1$
            }
        }
        catch ( IOException e )
        {
            Log.e(
                    TAG,
                    "IO Exception when getting kernel version for Device Info screen", //$NON-NLS-1$
                    e );

            return "Unavailable"; //$NON-NLS-1$
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onResume()
    {
        // Deleting here removes the attachment once the user returns from the chooser or mail app;
        // when no file was written, mLogfilename is null and nothing happens.
        if ( LOG_BY_MAIL_ATTACH )
            deleteLogOnSD( mLogfilename );
        super.onResume();
    }
}
