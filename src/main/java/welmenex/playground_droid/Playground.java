package welmenex.playground_droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Timer;
import java.util.TimerTask;

public class Playground extends Activity {
    private	boolean	m_ExitApplication;	// Flag terminate the application
    
    // Properties for animation
    private	Handler	m_UpdateHandler;	// Handler for processing the pending commands
    private	Timer	m_UpdateTimer;		// Timer to get the timing for automatic loading
    private	boolean	m_PendingStillWorking;	// True: Still working since last GUI update
							//		(used to skip intermediate updates)

    private	int	m_PendingCommand;	// Command for redraw not yet performed
    
    public final class PendingCommands {
	public final static int PENDING_CMD_OPEN_HISCORE	= 1;
	public final static int PENDING_CMD_CLOSE_LOADING	= 2;
    }; // PendingCommands    

    private	ProgressDialog	m_LoadingDlg;	// Progress dialog
    private	int	m_LoadingDlgCnt;

    static	Playground	theApp = null;	// Reference to self for class-type operations

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playground_main);
        
        // Static alert helpers and other classes reach the activity through this reference, so it
        // must be set before any of them run.
        theApp = this;
        // The loading dialog stays up until the close command has been handled three times, about
        // 750 ms at the timer period.
        m_LoadingDlgCnt = 3;
        m_LoadingDlg = ProgressDialog.show( this, "", getString(R.string.StrAppLoading), true);
	// Only one pending command is kept; a later SetPendingCommand overwrites this one even before
	// the dialog is closed.
	SetPendingCommand( PendingCommands.PENDING_CMD_CLOSE_LOADING);

        // Start a timer for getting the regular updates
	if (m_UpdateHandler == null) {
	    m_UpdateHandler = new Handler();
	    if (m_UpdateHandler != null) {
		m_UpdateTimer = new Timer();
		if (m_UpdateTimer != null) {
		    // Start after 500 milliseconds, then cycle every 250 milliseconds
		    m_UpdateTimer.schedule( new UpdateTimeTask(), 500, 250);
		}
	    }
	}
    }
    
    @Override
    public void onDestroy() {
	// The update timer ends with the activity.
	if (m_UpdateTimer != null) {
		m_UpdateTimer.cancel();
	}
	// The playfield view is told to stop, and the short sleep gives its drawing thread time to
	// notice before the activity goes away.
	PlayfieldView.Set_State( PlayfieldView.CoreState.STATE_DESTROY);
	try {
		Thread.sleep( 250);
	} catch ( InterruptedException e) {}
	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the action bar itself
   	MenuInflater gmi = getMenuInflater();
	if (gmi != null) {
		gmi.inflate( R.menu.menu, menu);
	}
        return(true);
    }

    // Do not change the menu by code, do it in caller
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return( true);
    }

    // Handle actions on menu (normally about and exit)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
		case R.id.quit:
			ExitInstance();
			break;
		case R.id.about:
			ShowAboutInfo();
			break;
		default:
        		return super.onOptionsItemSelected( item);
	}
        return true;
    }

    // Show the about dialog
    public void ShowAboutInfo() {
	ShowAlert( R.string.StrAppAbout, R.string.StrAbout, R.drawable.icon);
    }

    // Exit instance
    private void ExitInstance() {
    	m_ExitApplication = true;
	PlayfieldView.Set_State( PlayfieldView.CoreState.STATE_DESTROY);
	try {
    		Thread.sleep( 250);
	} catch ( InterruptedException e) {}
	// After this the static ShowAlert helpers fail with a null reference, so no alert may be shown
	// once exit has started.
	theApp = null;
    	finish();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Pending commands
    ////////////////////////////////////////////////////////////////////////////////////////////
    
    private void HandlePendingCommand() {
        // Returning here keeps the command pending so the next tick counts down again; break falls
        // through to clearing it.
        switch (m_PendingCommand) {
        	case PendingCommands.PENDING_CMD_CLOSE_LOADING:
        		// A count already at zero means the dialog was dismissed; the command is just
        		// dropped.
        		if (m_LoadingDlgCnt <= 0) break;
        		m_LoadingDlgCnt--;
        		if (m_LoadingDlgCnt > 0) {
	        		return;
        		}
    			if ( m_LoadingDlg != null) {
	        		m_LoadingDlg.dismiss();
    			}
    			break;
        }
        m_PendingCommand = 0;
    }
    
    public void SetPendingCommand( int CommandId) {
    	m_PendingCommand = CommandId;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    // Helper: Show a message box with an icon
    ////////////////////////////////////////////////////////////////////////////////////////////
    
    public static void ShowAlert( int TextResId, int IconResId) {
	// These helpers all build on theApp and must run on the UI thread while the activity is alive.
	ShowAlert( theApp.getString(TextResId), IconResId);
    }    

    public static void ShowAlert( int TextResId, int CaptionResId, int IconResId) {
	ShowAlert( theApp.getString(TextResId), theApp.getString(CaptionResId), IconResId);
    }

    public static void ShowAlert( String NotifyText, int IconResId) {
	ShowAlert( NotifyText, theApp.getString( R.string.StrNotify), IconResId);
    }

    public static void ShowAlert( String NotifyText, String CaptionText, int IconResId) {
	final AlertDialog.Builder ad = new AlertDialog.Builder(theApp)
			.setIcon(IconResId)
			.setMessage(NotifyText)
			.setTitle(CaptionText)
			.setPositiveButton( R.string.StrOK, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		         	// Ok was pressed, nothing to do here
		        }
		 	});
		ad.create().show();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Other handlers
    ////////////////////////////////////////////////////////////////////////////////////////////

    // Orientation change
    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged( newConfig);

    	// ...must be done according the package manifest.
    	// Nothing to do here anymore, reload of views is handled automatically.
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Processes the pending commands
    ////////////////////////////////////////////////////////////////////////////////////////////

    // Executed in an own thread by timer
    class UpdateTimeTask extends TimerTask {
	/**
	 * Runs on the timer thread, so it only posts to the handler; the command itself is handled on
	 * the UI thread that created the handler.
	 */
	public void run() {
	    // Ensure to ignore the events on exit
	    if (!m_ExitApplication) {
			// Ignore the event if still in execution
			if (!m_PendingStillWorking) {
		    	// Perform an intermediate update
		    	m_UpdateHandler.post( m_UpdateResults);
			}
        }
    }
}; // UpdateTimeTask 

// This runnable is for updating the output by this timer
final Runnable m_UpdateResults = new Runnable() {
	public void run() {
	    // Ignore the event if still in execution
	    if (!m_PendingStillWorking) {
			// The flag skips ticks that arrive while a command is still in work, so commands never
			// overlap.
			m_PendingStillWorking = true;
			HandlePendingCommand();
			m_PendingStillWorking = false;
	    }
	}
}; // m_UpdateResults

} // Playground
