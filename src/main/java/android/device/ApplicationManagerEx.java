package android.device;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.obrovik.usdkplus.IApplicationManagerEx;
import com.obrovik.usdkplus.IDeviceManagerEx;
import com.obrovik.usdkplus.IProfileManagerPlus;

/**
 * Client for the remote application manager. It connects by a direct service lookup (no-arg
 * constructor, Android 10 and up) or by binding through a Context. Every public call first checks
 * the binder and reconnects if it has died.
 */
public class ApplicationManagerEx {
    private IBinder mIBinder;
    /**
     * When the bound service dies, drop the proxy and bind again with the stored context and
     * listener.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // With no proxy built yet, there is nothing to unlink and no rebind is attempted.
            if (profileManagerPlus == null) {
                LogUtil.e("profileManagerPlus is null");
                return;
            }
            profileManagerPlus.asBinder().unlinkToDeath(mDeathRecipient, 0);
            profileManagerPlus = null;
            LogUtil.d("binderDied");
            //重新执行绑定方法
            Intent intent = new Intent("com.obrovik.usdkplus.profileserviceplus");
            intent.setPackage("com.obrovik.usdk.profile");
            bindService(mContext, mListener);
        }
    };
    private Context mContext;
    private InitListener mListener;
    private ServiceConnection mConnection;
    private IProfileManagerPlus profileManagerPlus;

    private IDeviceManagerEx deviceManagerEx;
    private IApplicationManagerEx applicationManagerEx;

    public ApplicationManagerEx() {
        // Direct lookup is only tried on Android 10 (Q) and later. Below that the exception is
        // only logged, and the object stays unconnected until bindService is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getService();
        } else {
            try {
                throw new Exception("Android 9.0 and below can only be initialized using the ApplicationManagerEx(Context context) method");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ApplicationManagerEx(Context context) {
        mContext = context;
    }

    private void checkServiceAlive() {
        // Reconnect order: without a Context, fall back to the direct lookup; with one, rebind
        // using the listener from the last bindService call.
        if (mIBinder == null || !mIBinder.isBinderAlive()) {
            if (mContext == null) {
                LogUtil.e("checkServiceAlive mContext is null getService");
                getService();
            } else if (mListener != null) {
                LogUtil.e("checkServiceAlive bindService");
                bindService(mContext, mListener);
            } else
                try {
                    throw new Exception("The 'bindService' method must be called first");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    private void getService() {
        try {
            // android.os.ServiceManager is a hidden class, so it is reached by reflection. Any
            // failure in this block is only logged.
            @SuppressLint("PrivateApi") Class<?> cl = Class.forName("android.os.ServiceManager");
            mIBinder = (IBinder) cl.getMethod("getService", String.class).invoke(cl, "USDKPlus");
            if (mIBinder == null)
                return;
            profileManagerPlus = IProfileManagerPlus.Stub.asInterface(mIBinder);
            if (profileManagerPlus == null) return;

            // Each sub-manager is set only when its binder is non-null, so a missing one keeps its
            // previous value.
            IBinder iBinderEx = null;
            iBinderEx = profileManagerPlus.getDeviceManagerExIBinder();
            if (iBinderEx != null) deviceManagerEx = IDeviceManagerEx.Stub.asInterface(iBinderEx);

            IBinder iBinder = null;
            iBinder = profileManagerPlus.getApplicationManagerExIBinder();
            if (iBinder != null) applicationManagerEx = IApplicationManagerEx.Stub.asInterface(iBinder);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否允许未知来源的安装包安装到系统中
     */
    public void allowInstallFromUnknown(boolean value) {
        // Runs checkServiceAlive first, then does nothing if the sub-manager is still null.
        checkServiceAlive();

        if (applicationManagerEx != null){
            try {
                applicationManagerEx.allowInstallFromUnknown(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绑定服务
     */
    public void bindService(Context context, final InitListener listener) {
        // A null context returns at once and leaves mContext and mListener unchanged.
        if (context == null) return;

        // The connection of an earlier call is let go, so that calls made before it connects don't
        // pile up bindings.
        if (mConnection != null) mContext.unbindService(mConnection);
        mContext = context;
        // Stored so checkServiceAlive and the death recipient can rebind later.
        mListener = listener;

        // 启动远程服务
        Intent intent = new Intent("com.obrovik.usdkplus.profileserviceplus");
        intent.setPackage("com.obrovik.usdk.profile");
        // Binding is asynchronous. The managers are filled in onServiceConnected, so calls made
        // before that find them null and fall back to defaults.
        mContext.bindService(intent, mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mIBinder = service;
                try {
                    LogUtil.d("bindService linkToDeath");
                    // Links the death recipient so that a dead service process triggers a rebind.
                    mIBinder.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    LogUtil.e("Unable to linkToDeath" + e);
                }
                try {
                    if (mIBinder == null) {
                        LogUtil.e("DeviceManager USDKProfileServicePlus is null");
                        return;
                    }
                    profileManagerPlus = IProfileManagerPlus.Stub.asInterface(mIBinder);
                    if (profileManagerPlus == null) {
                        LogUtil.e("DeviceManager IProfileManagerPlus is null");
                        return;
                    }


                    deviceManagerEx = IDeviceManagerEx.Stub.asInterface(profileManagerPlus.getDeviceManagerExIBinder());
                    applicationManagerEx = IApplicationManagerEx.Stub.asInterface(profileManagerPlus.getApplicationManagerExIBinder());
                    // The listener hears SUCCESS only after both sub-managers are built; no other
                    // state is reported from here.
                    mListener.onState(InitListener.STATUS.SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        },
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 启用所有已禁用的app
     */
    public void enableAllDisabledApps() {
        checkServiceAlive();

        if (applicationManagerEx != null){
            try {
                applicationManagerEx.enableAllDisabledApps();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取app的可用状态
     */
    public boolean getApplicationEnabledSetting(String packageName) {
        checkServiceAlive();

        if (applicationManagerEx != null){
            try {
                return applicationManagerEx.getApplicationEnabledSetting(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // false also covers an unavailable service or a failed remote call, so it cannot be told
        // apart from a disabled app.
        return false;
    }

    /**
     * 给app授予指定权限
     */
    public boolean grantRuntimePermission(String packageName, String permName) {
        checkServiceAlive();
        // Permission grants go through the device manager, not the application manager.
        if (deviceManagerEx != null) {
            try {
                return deviceManagerEx.grantRuntimePermission(packageName, permName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * 设置app 的可用状态
     */
    public void setApplicationEnabledSetting(String packageName, boolean enable) {
        checkServiceAlive();

        if (applicationManagerEx != null){
            try {
                applicationManagerEx.setApplicationEnabledSetting(packageName, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置多个app的可用状态
     */
    public void setApplicationsEnabledSetting(String[] apps, boolean enable) {
        checkServiceAlive();

        if (applicationManagerEx != null){
            try {
                applicationManagerEx.setApplicationsEnabledSetting(apps, enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置app指定操作的模式
     */
    public boolean setMode(String packageName, int op, boolean mode) {
        checkServiceAlive();
        if (applicationManagerEx != null) {
            try {
                return applicationManagerEx.setMode(packageName, op, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // false also means the service was unavailable or the call threw.
        return false;
    }
}
