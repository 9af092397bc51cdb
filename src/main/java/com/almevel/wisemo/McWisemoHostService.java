package com.almevel.wisemo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.almevel.mediacontact_shared_files.R;
import com.almevel.util.Storage;
import com.wisemo.host.IHostManagement;

/**
 * Service that will handle the bind to Wisemo host.
 * It connects to Wisemo host to pass the service connection and do actions such as
 * setting the host name or starting host.
 */
public class McWisemoHostService extends Service {

    private static final String TAG = "McWisemoHostService";

    /* Action names */
    private static final int ACTION_SET_HOST_NAME = 1;
    private static final int ACTION_START_HOST_UNATTENDED = 2;
    private static final int ACTION_START_HOST = 3;

    /** Wisemo path for host configuration file */
    private static final String WISEMO_CONFIG_XML = "/WSMHost/host.xml";
    public static final String WISEMO_PACKAGE_NAME ="com.wisemo.host.v10";

    private ServiceConnection mConnection = null;
    private IHostManagement mWisemoHostManagementService = null;

    /** New host name */
    private String mHostName = null;
    /** Requested action */
    private int mAction = 0;
    /** Id for caller*/
    private int mCallerId = 0;
    /** Just to avoid double bind */
    private boolean mIsBound = false;
    /** Wisemo configuration file (host.xml) */
    private String mWisemoConfigFile;

    private Notification mNotification;
    private static int ID_SERVICE = 1;

    /**
     * Channel ID for notification purpose
     */
    private static final String CHANNEL_ID ="McWisemoHostService";

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "McWisemoHostService::onCreate");

        initNotification();
        // On API 26+ a service started through startForegroundService must call startForeground
        // promptly, so it is done here before any command arrives. The same id is also used by
        // notify in initNotification.
        startForeground(ID_SERVICE, mNotification);

        /* Get path for Wisemo configuration file */
        String wisemoExtStorageDir = Storage.getExternalStorageDirectory();
        // For example, a storage directory of "/x" gives "/x/WSMHost/host.xml".
        mWisemoConfigFile = wisemoExtStorageDir + WISEMO_CONFIG_XML;

        /* Define connection when binding to Wisemo service */
        mConnection = new ServiceConnection(){
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG,"McWisemoHostService::onServiceConnected [WISEMO_START_HOST] action=" + mAction);

                /* Get Wisemo Host Management service */
                mWisemoHostManagementService = IHostManagement.Stub.asInterface(service);

                // mAction holds the value from the latest onStartCommand, so a newer command that
                // arrives before the connection overwrites the older one.
                if(mAction == ACTION_SET_HOST_NAME) {
                    /* Read from Wisemo host service the name given at activation */
                    String remoteHostName = "";
                    try {
                        // A failed or unavailable remote read leaves an empty name. Any non-empty
                        // mHostName then differs from it, and the file is rewritten.
                        remoteHostName = (mWisemoHostManagementService != null) ? mWisemoHostManagementService.getHostName() : "";
                    } catch (Exception e) {
                        // Keep an empty remote host name
                    }
                    // The remote name is normalised to "" so the equals check below never compares
                    // against null.
                    if (remoteHostName == null) {
                        remoteHostName = "";
                    }

                    /* Update current host name only if needed and previous name was not null */
                    if (mHostName != null) {
                        Log.i(TAG,"McWisemoHostService::onServiceConnected update Hostname=" + mHostName + " remoteHostName=" + remoteHostName);
                        // A null or empty requested name writes nothing. The host is restarted
                        // only when the file was rewritten with a different name.
                        if(mHostName != null &&
                           !mHostName.isEmpty() &&
                           !mHostName.equals(remoteHostName)){
                            // The file is written before the restart so the restarted host reads
                            // the new name.
                            setHostName(mHostName);
                            restartWisemoService();
                        }
                    }
                } else if(mAction == ACTION_START_HOST_UNATTENDED) {
                    startHostUnattended();
                } else if (mAction== ACTION_START_HOST) {
                    Log.i(TAG,"McWisemoHostService::onServiceConnected [WISEMO_START_HOST] action=" + ACTION_START_HOST);
                    startHost();
                }

                // stopSelf(startId) stops the service only if no newer start command has arrived
                // since. mIsBound is cleared so onDestroy does not unbind a second time.
                stopSelf(mCallerId);
                unbindService(mConnection);
                mIsBound = false;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG,"McWisemoHostService::onServiceDisconnected");
                // Cleared so the helper methods skip remote calls once the host service is gone.
                mWisemoHostManagementService = null;
            }
        };
    }

    /**
     * Initialize notification
     */
    private void initNotification() {
        Intent notificationIntent = new Intent();
        // The intent is empty and only gives the notification a content action. An explicit
        // mutability flag is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        createNotificationChannel(getApplicationContext());

        mNotification = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build();

        // Same id as startForeground, so this updates the foreground notification rather than
        // adding a second one.
        NotificationManagerCompat.from(getApplicationContext()).notify(ID_SERVICE, mNotification);
    }

    /**
     * Create the notification channel of this service
     *
     * @param context context of caller
     */
    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The id must match CHANNEL_ID used by the builder in initNotification. Creating a
            // channel that already exists does not change its importance.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Called when command is sent through service
     * @param intent Intent with command
     * @param flags Flags
     * @param startId Caller id
     * @return the onStartCommand call from super class
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG,"McWisemoHostService::onStartCommand");


        /* Extract hostname and action from the intent*/
        if(intent != null){
            // The intent is null when the system restarts a sticky service. mHostName and mAction
            // then keep their previous values.
            mHostName = intent.getStringExtra("hostname");
            mAction   = intent.getIntExtra("action", 0);
        }

        // Kept so that stopSelf(mCallerId) only stops the service for the most recent command.
        mCallerId = startId;

        /* Attempt to bind to Wisemo Host service */
        bindToService();

        // Service's default return is START_STICKY, which is why a null intent has to be handled
        // above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG,"McWisemoHostService::onDestroy");

        if(mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Caller methods                               //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Launch service to update hostname on host.xml file
     * @param ctx Caller's context (to get access to context service, ...)
     * @param hostname a String with the hostname to set in host.xml file
     */
    public static void launchService(Context ctx, String hostname){
        // The hostname may be null, in which case the connection callback writes nothing and only
        // unbinds.
        Intent intent = new Intent(ctx, McWisemoHostService.class);
        intent.putExtra("hostname", hostname);
        intent.putExtra("action", ACTION_SET_HOST_NAME);

        Log.i(TAG,"McWisemoHostService::launchService hostname="+hostname);

        ctx.startService(intent);
    }

    /**
     * Launch service to start Wisemo host unattended
     * @param ctx Caller's context (to get access to context service, ...)
     */
    public static void startHostUnattended(Context ctx) {
        Intent intent = new Intent(ctx, McWisemoHostService.class);
        intent.putExtra("action", ACTION_START_HOST_UNATTENDED);

        Log.i(TAG,"McWisemoHostService::startHost [ACTION_START_HOST_UNATTENDED]");

        ctx.startService(intent);
    }

    /**
     * Returns false only when starting the service throws. True does not mean the host accepted
     * the start.
     */
    public static boolean startHost(Context context) {
        boolean res = true;

        try {
            Intent intent = new Intent(context, McWisemoHostService.class);
            intent.putExtra("action", ACTION_START_HOST);
            Log.i(TAG, "McWisemoHostService::startHost [ACTION_START_HOST]");
            // A plain startService from the background is restricted on API 26+. The service meets
            // the foreground requirement in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

        } catch (Exception e) {
            Log.e(TAG, "McWisemoHostService::startHost [ACTION_START_HOST] Exception" + e.getMessage());
            e.printStackTrace();
            res = false;
        }

        return res;
    }


    ///////////////////////////////////////////////////////////////////////////
    //                          Internal methods                             //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Set Wisemo host name
     * @param name New host name
     */
    private void setHostName(String name) {
        // A new parser reads and writes host.xml on each call.
        McWisemoHostXmlParser parser = new McWisemoHostXmlParser(mWisemoConfigFile);
        parser.setHostName(name);
    }

    /**
     * Restart Wisemo host so that it uses the new host name
     */
    private void restartWisemoService(){
        if (mWisemoHostManagementService != null) {
            try {
                // The name is logged before and after the restart request for comparison.
                Log.d(TAG,"McWisemoHostService::restartWisemoService - Previous host name: " + mWisemoHostManagementService.getHostName());

				/* Restart host using Wisemo service */
                if (mWisemoHostManagementService.restartHost()) {
                    Log.i(TAG,"McWisemoHostService::restartWisemoService - Restart command received by host");
                } else {
                    Log.e(TAG,"McWisemoHostService::restartWisemoService - Host rejected restart command");
                }

                Log.d(TAG,"McWisemoHostService::restartWisemoService - New host name: " + mWisemoHostManagementService.getHostName());
            } catch (RemoteException e) {
                Log.e(TAG,"McWisemoHostService::restartWisemoService - Remote Exception: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG,"McWisemoHostService::restartWisemoService - Exception: " + e.getMessage());
            }
        }
    }


    /**
     * Start Wisemo host application using @unattended parameter
     */
    private void startHostUnattended() {
        // With no host service connected, nothing is attempted and nothing is logged.
        if (mWisemoHostManagementService != null) {
            try {
				/* Start host using Wisemo service */
                if (mWisemoHostManagementService.startHostUnattended()) {
                    Log.i(TAG,"McWisemoHostService::startHostUnattended [WISEMO_START_HOST] - Start service command received by host ");
                } else {
                    Log.e(TAG,"McWisemoHostService::startHostUnattended [WISEMO_START_HOST] Host rejected start unattended command");
                }
            } catch (RemoteException e) {
                Log.e(TAG,"McWisemoHostService::startHostUnattended [WISEMO_START_HOST] Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Start Wisemo host application with parameter 0
     */
    private void startHost() {
        if (mWisemoHostManagementService != null) {
            try {
                /* Start host using Wisemo service */
                Log.i(TAG,"McWisemoHostService::startHost [WISEMO_START_HOST] call startHost 0");
                // The argument 0 is passed as is.
                if (mWisemoHostManagementService.startHost(0)) {
                    Log.i(TAG,"McWisemoHostService::startHost [WISEMO_START_HOST] - Start service command received by host ");
                } else {
                    Log.e(TAG,"McWisemoHostService::startHost [WISEMO_START_HOST] Host rejected start startHost command");
                }
            } catch (RemoteException e) {
                Log.e(TAG,"McWisemoHostService::startHost [WISEMO_START_HOST] Exception: " + e.getMessage());
            }
        }
    }


    /**
     * Attempt to bind to Wisemo host service
     */
    private void bindToService(){
        Intent intent = new Intent();
        // An explicit package is required, since implicit intents are rejected for service binding
        // on API 21+.
        intent.setPackage(WISEMO_PACKAGE_NAME);
        intent.setAction("com.wisemo.intent.action.CONNECT_HOST_MANAGEMENT");
        // The bind result is stored in mIsBound in the same expression. On failure the service
        // stops for this command, and the connection is released.
        if(!(mIsBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE))){
            Log.e(TAG,"McWisemoHostService::bindToService Unable to bind to Wisemo host service ");
            stopSelf(mCallerId);
            unbindService(mConnection);
        }
    }
}
