package android.device;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.obrovik.usdkplus.IApplicationManager;
import com.obrovik.usdkplus.IDeviceManagerEx;
import com.obrovik.usdkplus.IProfileManagerPlus;

/**
 * Client for the remote device manager. It connects by a direct service lookup (no-arg
 * constructor, Android 10 and up) or by binding through a Context. Every public call first checks
 * the binder and reconnects if it has died.
 */
public class DeviceManagerEx {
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
    /**
     * Here this holds an IApplicationManager taken from getApplicationManagerIBinder, not the Ex
     * interface.
     */
    private IApplicationManager applicationManagerEx;

    public DeviceManagerEx() {
        // Direct lookup is only tried on Android 10 (Q) and later. Below that the exception is
        // only logged, and the object stays unconnected until bindService is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getService();
        } else {
            try {
                throw new Exception("Android 9.0 and below can only be initialized using the DeviceManagerEx(Context context) method");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public DeviceManagerEx(Context context) {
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
            iBinder = profileManagerPlus.getApplicationManagerIBinder();
            if (iBinder != null) applicationManagerEx = IApplicationManager.Stub.asInterface(iBinder);

        } catch (Exception e) {
            e.printStackTrace();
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
                    applicationManagerEx = IApplicationManager.Stub.asInterface(profileManagerPlus.getApplicationManagerIBinder());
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
     * 控制相机是否禁用
     */
    public void controlCamera(boolean mode) {
        // Runs checkServiceAlive first, then returns quietly if the device manager is still null.
        checkServiceAlive();
        if (deviceManagerEx == null) return;
        try {
            deviceManagerEx.controlCamera(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制USB是否仅使用MTP模式
     */
    public void controlUSBOnlyMtp(boolean mode) {
        checkServiceAlive();
        if (deviceManagerEx == null) return;
        try {
            deviceManagerEx.controlUSBOnlyMtp(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启用或禁用u盘挂载功能
     */
    public void enableMount(boolean mode) {
        checkServiceAlive();

        if (deviceManagerEx != null) {
            try {
                deviceManagerEx.enableMount(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取扩展接口
     */
    public Intent getCustomApi(Intent intent) {
        checkServiceAlive();

        // An unavailable service or a failed call yields this empty Intent instead of the remote
        // result.
        Intent resultIntent = new Intent();
        if (deviceManagerEx != null) {
            try {
                resultIntent = deviceManagerEx.getCustomApi(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return resultIntent;
    }

    /**
     * 获取系统配置项
     */
    public String getSystemCongfig(String configName) {
        checkServiceAlive();

        if (deviceManagerEx != null) {
            try {
                return deviceManagerEx.getSystemCongfig(configName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // An unavailable service or a failed call yields an empty string, the same as an empty
        // setting.
        return "";
    }

    /**
     * 发送广播
     */
    public boolean sendSystemBroadcast(Intent intent) {
        checkServiceAlive();

        if (deviceManagerEx != null) {
            try {
                return deviceManagerEx.sendSystemBroadcast(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // false also means the service was unavailable or the call threw.
        return false;
    }

    /**
     * 设置扩展接口
     */
    public Intent setCustomApi(Intent intent) {
        checkServiceAlive();

        Intent resultIntent = new Intent();
        // Same fallback as getCustomApi: an empty Intent when there is no device manager.
        if (deviceManagerEx == null) return resultIntent;
        try {
            resultIntent = deviceManagerEx.setCustomApi(intent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return resultIntent;
    }

    /**
     * 设置系统配置项
     */
    public void setSystemConfig(String configName, String value) {
        checkServiceAlive();
        if (deviceManagerEx != null) {
            try {
                deviceManagerEx.setSystemConfig(configName, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
