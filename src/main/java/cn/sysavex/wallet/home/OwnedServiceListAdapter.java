/*
 * Binds each MySpService in the home service list to a recycled tile view, choosing which overlays
 * and buttons show from the service's subscription state, whether it is the service manager's main
 * app, and its status flag. getView inflates or reuses a row and caches its child views in a
 * ViewHolder through setTag. It then points six clickable views at
 * HomeActivity.ServiceFunctionsListener for the current item, calls at most one ViewHolder state
 * method, and starts an image load from the service's main image URL. Badge padding and text sizes
 * are converted once in the constructor and read later by showNewDot, and numNewService is
 * adapter-wide state written only when the add tile is bound.
 */
package cn.sysavex.wallet.home;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.client.framework.api.SPServiceManager;
import cn.sysavex.wallet.client.framework.model.MySpService;
import cn.sysavex.wallet.util.Utils;
import cn.sysavex.wallet.view.BadgeView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows come from the layout id in resource rather than ArrayAdapter's default text row, because
 * getView is fully overridden and only uses the superclass for getItem.
 */
public class OwnedServiceListAdapter extends ArrayAdapter<MySpService> {

	private Context context;
	private int resource;
    /**
     * Receives every button click and, for provisioning rows, the progress views; it is used
     * without a null check, so it must be non-null before the first bind.
     */
    private HomeActivity.ServiceFunctionsListener listener;
    private SysavexApplication application;

    private static final String TAG = "OwnedServiceListAdapter";

    private ImageLoader imageLoader;

    /**
     * Read once in the constructor; getMainApp() on it is queried again on every bind, so a change
     * of main app shows up on the next getView.
     */
    private SPServiceManager spServiceManager;
    /**
     * These four start as dp counts and are overwritten in the constructor with the Utils.dip2px
     * results; showNewDot then applies them as pixel padding. They are instance fields, so each
     * adapter converts its own copy exactly once.
     */
    private int PADDING_LEFT = 3;
		 private int PADDING_RIGHT = 3;
		 private int PADDING_TOP = 3;
		 private int PADDING_BOTTOM = 3;
		 
		 /**
		  * TEXTSIZE1 is used only for the "99+" badge and TEXTSIZE2 for counts up to 99; both go
		  * through Utils.dip2px here and are later passed to setTextSize with COMPLEX_UNIT_PX.
		  */
		 private int TEXTSIZE1 = 3;
		 private int TEXTSIZE2 = 5;
		 /**
		  * Adapter-wide copy of application.newServiceCount, refreshed only in
		  * setDefaultAddService; every other state method passes it to showNewDot with a false
		  * flag, where the number is ignored.
		  */
		 private int numNewService;
		 private int marginRight = 0;
            
	/**
	 * The context's application context must be a SysavexApplication, or the cast below throws
	 * ClassCastException. spServiceManager is fetched once here and asked for the main app on
	 * every bind.
	 */
	public OwnedServiceListAdapter(Context context, int resource, List<MySpService> spServices, HomeActivity.ServiceFunctionsListener listener, ImageLoader imageLoader) {
		super(context, resource, spServices);
		this.context = context;
		this.resource = resource;
		
		this.listener = listener;

        // The same cast is repeated in getInflater, so the application type requirement holds for
        // every bind too.
        this.application = (SysavexApplication)(context.getApplicationContext());
        this.imageLoader = imageLoader;
        this.spServiceManager = application.getSpServiceManager();
        
        
        // The conversions must finish before any getView call, because the holder's showNewDot
        // reads the converted pixel values, not the dp counts.
        PADDING_LEFT = Utils.dip2px(context, PADDING_LEFT);
   		PADDING_RIGHT = Utils.dip2px(context, PADDING_RIGHT);
   		PADDING_TOP = Utils.dip2px(context, PADDING_TOP);
   		PADDING_BOTTOM = Utils.dip2px(context, PADDING_BOTTOM);
   		
   		TEXTSIZE1 = Utils.dip2px(context, TEXTSIZE1);
   		TEXTSIZE2 = Utils.dip2px(context, TEXTSIZE2);
   		
   		//屏幕宽度
   		 DisplayMetrics dm = context.getResources().getDisplayMetrics();
   		 float dpHeight = dm.heightPixels / dm.density;
   		 // Dividing pixels by density gives the screen width in dp, independent of the device's
   		 // pixel density.
   		 float dpWidth = dm.widthPixels / dm.density;
   		 // The (int) cast binds to dpWidth before the multiply, so the width is truncated first
   		 // and then integer-divided: 360.0 dp gives 360*7/72 = 35, and 411.4 dp gives 411*7/72 =
   		 // 2877/72 = 39.
   		 marginRight = (int) dpWidth*7/72;
   		 
   		 Log.d(TAG, ">>>>>>>>>>>>>>>>>>>> dpWidth >>>>> : " + dpWidth) ;
   		 Log.d(TAG, ">>>>>>>>>>>>>>>>>>>> marginRight >>>>> : " + marginRight) ;

	}
	
	/**
	 * Reuses convertView when the list offers one, otherwise inflates a new row; then wires the
	 * listeners, picks one visual state from the item and returns the row. The same view object
	 * may be handed back for any position later, so everything a state depends on must be set
	 * again here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		  Log.d("GetView", "AdapterGetView@@@>>>>>>>>>>>>>>>");
		 
		  // Declared final so the anonymous click listeners below can capture the item for this
		  // position.
		  final MySpService item = getItem(position);
		  View view = null;
		  
		  ViewHolder holder = null;
		  if (null == convertView) {
			  // With a null root the inflater has no parent to build layout params from, so the
			  // layout root's own layout_ attributes are not applied here.
			  view = getInflater().inflate(resource, null);
			  holder = new ViewHolder();
			  	holder.itemBackground = (ImageView) view.findViewById(R.id.item_bg);
	            holder.serviceItemImage = (ImageView) view.findViewById(R.id.imageview_main_service_item);
	            holder.addServiceItemImage = (ImageView) view.findViewById(R.id.imageview_add_service_item);
	            holder.transparentImage = (ImageView) view.findViewById(R.id.imageview_main_transparent_view);
	            holder.mainServiceImage = (ImageView) view.findViewById(R.id.imageview_main_main_service);
	            holder.readyServiceImage = (Button) view.findViewById(R.id.imageview_main_ready_service);
	            holder.authSuccessText = (TextView) view.findViewById(R.id.textview_main_provisioning_text2);
	            holder.lockServiceImage = (ImageView) view.findViewById(R.id.imageview_main_lock_service);
	            holder.reIssueServiceImage = (Button) view.findViewById(R.id.imageview_main_reissue_service);
	            holder.EcouponServiceImage = (Button) view.findViewById(R.id.imageview_main_ecoupon_service);
	            holder.provisioningService = (RelativeLayout) view.findViewById(R.id.imageview_main_provisioning_transparent_view);
	            holder.provisioningProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_main_provisioning);
	            holder.provisioningText = (TextView) view.findViewById(R.id.textview_main_provisioning_text);
	            holder.deleteServiceImage = (ImageView) view.findViewById(R.id.imageview_main_delete_service);
	            holder.deleteSubscriptionServiceImage = (ImageView) view.findViewById(R.id.imageview_main_delete_subscription_service);
	            holder.newImageView = (ImageView) view.findViewById(R.id.home_new_service_reddot);
	            // The BadgeView is created once per inflated row against newImageView and then
	            // lives in the holder, so recycled rows reuse it instead of building another.
	            holder.badgeView = new BadgeView(context, holder.newImageView);
	            // Storing the holder as the tag is what lets the recycle branch skip every
	            // findViewById lookup.
	            view.setTag(holder);
			  
		  } else {
			  Log.d("", "else@@@>>>>>>>>>>>");
			  view = convertView;
			  // Assumes every convertView was inflated by this adapter's first branch; a view
			  // carrying any other tag would throw ClassCastException at this cast.
			  holder = (ViewHolder)convertView.getTag();
		  }

		  // Listeners are reassigned on every bind, not only at inflate time, because a recycled
		  // row would otherwise keep closures over the item it showed before and report the wrong
		  // service.
		  holder.readyServiceImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                    listener.onReadyClicked(item);
	            }
		  });
		  holder.reIssueServiceImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                    listener.onReIssueClicked(item);
	            }
		  });
		  holder.lockServiceImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                    listener.onLockClicked(item);
	            }
		  });
		  holder.deleteServiceImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                		listener.onDeleteClicked(item);
	            }
		  });


		  holder.deleteSubscriptionServiceImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                    listener.onDeleteSubscriptionClicked(item);
	            }
		  });
		  
		  holder.EcouponServiceImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                    listener.onEcouponClicked(item);
	            }
		  });
		  
          // getSpService() is dereferenced unconditionally, so every item must carry a non-null
          // service; a null service id marks a placeholder tile handled in the else branch.
          if (item.getSpService().getServiceId() != null) {
                  String serviceId = item.getSpService().getServiceId();
                  short serviceSubscriptionState = item.getSpService().getServiceSubscriptionState();
                  Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "flag>>:" + item.getStatusFlag() + "position>>:" + position);
                  // A null main app sends every service down the non-main chain. For the main app,
                  // state 16 is matched by the first test and selects setMainService.
                  if (spServiceManager.getMainApp() != null && serviceId.equals(spServiceManager.getMainApp().getServiceId())) {
                	  	// Each matched state calls exactly one holder method; a state with no
                	  	// branch, such as 0, changes no visibility, so the row keeps whatever its
                	  	// previous binding set.
                	  	if(serviceSubscriptionState==16){
                	  		holder.setMainService();
                	  		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : INSTALLED_STATUS1");
                	  	}else if(serviceSubscriptionState==18){
                	  		Log.d("删除>>>>", "deleteReady>>>>>>>");
                	  		holder.setDeleteService();
                	  		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : DELETE_READY_STATUS");
                	  	}else if(serviceSubscriptionState==255){
                	  		holder.setLockService();
                	  		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : LOCKED_STATUSS");
                        } else if(serviceSubscriptionState==3){
                  	  		// States 3, 4 and 5 share setAppletStatusDesc and differ only in the
                  	  		// string resource shown under the overlay.
                  	  		holder.setAppletStatusDesc(context.getString(R.string.access_success));
                  	  		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : ACCESS_READY_STATUS");
		            	}else if(serviceSubscriptionState==4){
				    		holder.setAppletStatusDesc(context.getString(R.string.auth_failed));
				    		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : AUTH_FAILED_STATUS");
                		}else if(serviceSubscriptionState==5){
                    		holder.setAppletStatusDesc(context.getString(R.string.p3DataExpired));
                    		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : P3DATA_EXPIRED_STATUS");
                		}else if(serviceSubscriptionState==2){
                			// State 2 is split by the item's status flag: 0x1 shows the progress
                			// overlay and hands its views to the listener, and any other flag
                			// shows the ready button.
                			if(item.getStatusFlag() == 0x1){
                				holder.setProvisioningStatus();
                        	}else{
                        		Log.d("", "@@@>>setReadyService>>>>>>>>");
                        		holder.setReadyService();
                        	}
		            		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : INSTALL_READY_STATUS");
                        }else if(serviceSubscriptionState==16){
                  	  		holder.setInstalledService();
                  	  		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : INSTALLED_STATUS");
                    	}else if(serviceSubscriptionState==19){
                  	  		holder.setChangeCardInstallReady();
                  	  		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : CHANGECARD_INSTALLED_STATUS");
                    	}else if(serviceSubscriptionState==21){
                  	  		holder.setEcoService();
                  	  		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : NO_ACTIVATION_STATUS");
                    	}		
                  }else{	
        	  				// Same mapping as the main-app chain except that state 16 selects
        	  				// setInstalledService, so the main-app marker stays hidden.
        	  				if(serviceSubscriptionState==18){
               	  				Log.d("删除>>>>", "deleteReady>>>>>>>");
        	  					holder.setDeleteService();
        	  					Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : DELETE_READY_STATUS");
        	  				}else if(serviceSubscriptionState==255){
              	      	 		holder.setLockService();
              	  				Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : LOCKED_STATUSS");
                    		} else if(serviceSubscriptionState==3){
              	  				holder.setAppletStatusDesc(context.getString(R.string.access_success));
              	  				Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : ACCESS_READY_STATUS");
		                	}else if(serviceSubscriptionState==4){
				    			holder.setAppletStatusDesc(context.getString(R.string.auth_failed));
				    			Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : AUTH_FAILED_STATUS");
                    		}else if(serviceSubscriptionState==5){
                    			holder.setAppletStatusDesc(context.getString(R.string.p3DataExpired));
                    			Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : P3DATA_EXPIRED_STATUS");
                    		}else if(serviceSubscriptionState==2){
    	                  	  	if(item.getStatusFlag() == 0x1){
                				holder.setProvisioningStatus();
                			}else{
                				Log.d("", "@@@>>setReadyService>>>>>>>>");
                				holder.setReadyService();
                			}
    	                  	  	Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : INSTALL_READY_STATUS");
                    		}else if(serviceSubscriptionState==16){
                    			holder.setInstalledService();
                    			Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : INSTALLED_STATUS");
                    		}else	if(serviceSubscriptionState==19){
                    			holder.setChangeCardInstallReady();
                    			Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : CHANGECARD_INSTALLED_STATUS");
                    	   	}else	if(serviceSubscriptionState==21){
                    	   		holder.setEcoService();
                    	   		Log.d(TAG, "serviceId>>:" + serviceId + "serviceSubscriptionState>>:" + serviceSubscriptionState + "   sss is : NO_ACTIVATION_STATUS");
                    	    }
                  }
          } else {
                  // Placeholder rows: the DEFAULT_ADD_CARD flag shows the add tile with the
                  // new-service badge, and any other flag blanks the row entirely.
                  if (item.getStatusFlag() == HomeActivity.DEFAULT_ADD_CARD) {
                      Log.d(TAG, ">>>>>>>>>>setDefaultAddService>>>>>>>>>>>>>>>>>"+application.newServiceCount);
                      holder.setDefaultAddService();
                  } else {
                      Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>defaultstatus");
                      holder.setDefaultStatus();
                  }
          }
          // The image load starts only for a non-null URL; otherwise serviceItemImage keeps the
          // picture from the row's previous binding, which the two placeholder states hide anyway.
          if (item.getSpService().getAppMainImageUrl() != null) {
                  imageLoader.displayImage(
                                  item.getSpService().getAppMainImageUrl(),
                                  holder.serviceItemImage);
          }  
          
		return view;
	}
	
    /**
     * Fetched from the application on each call rather than cached, and needs the same
     * SysavexApplication cast as the constructor.
     */
    public LayoutInflater getInflater() {
		return ((SysavexApplication)this.context.getApplicationContext()).getInflater();
    }
    
    /**
     * Inner (non-static) class, so its methods read the adapter's context, application, listener,
     * numNewService and padding fields directly. Each state method from setDefaultAddService
     * through setChangeCardInstallReady assigns a visibility to the same thirteen views, so a call
     * fully replaces the overlays a recycled row showed before.
     */
    class ViewHolder {
        ImageView itemBackground; // 服务列表背景光圈
        ImageView serviceItemImage; // APP图片
        ImageView transparentImage; // 透明图片
        ImageView addServiceItemImage; // "+"号一样的分隔片
        ImageView mainServiceImage; // 主应用
        Button readyServiceImage; // 安装就绪图标
        TextView authSuccessText; // 认证文字说明
        ImageView lockServiceImage; // 锁定图标
        ImageView deleteServiceImage; // 删除就绪图标
        RelativeLayout provisioningService; // 加载应用图标
        ProgressBar provisioningProgressBar; // 进度条
        TextView provisioningText; // 进度条上方的文字
        ImageView deleteSubscriptionServiceImage; // 退订图标
        Button reIssueServiceImage; // 重新下载图标
        Button EcouponServiceImage; // 激活图标
        ImageView newImageView; // 新服务标识背景
    	BadgeView badgeView; // 新服务标识
        
        /**
         * Shows only the "+" tile. It refreshes the shared numNewService from the application,
         * resets the badge to hidden and centred, and shows it again only for a positive count;
         * with a count of 0 showNewDot is not called, so newImageView keeps its previous
         * visibility.
         */
        void setDefaultAddService() {
        	numNewService = application.newServiceCount;
        	badgeView.setBackgroundResource(R.drawable.badge_image);
            badgeView.toggle(false);
            badgeView.setVisibility(View.GONE);
            badgeView.setGravity(Gravity.CENTER);
    		if(numNewService > 0){
    			showNewDot(true, numNewService);
    		}
        	addServiceItemImage.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            itemBackground.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
        }

        /**
         * Only the background ring and the app image are visible, with no overlay and no action
         * button.
         */
        void setInstalledService() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }

        /**
         * Same as the installed look plus mainServiceImage, used for the manager's main app in
         * state 16.
         */
        void setMainService() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.VISIBLE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }

        void setSingleService() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }

        void hadSetSingleService() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }

        /**
         * The transparent overlay dims the app image and the ready button sits on top; a click
         * calls listener.onReadyClicked for the bound item.
         */
        void setReadyService() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.VISIBLE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.VISIBLE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }
        
        /**
         * Overlay plus EcouponServiceImage, whose click calls listener.onEcouponClicked.
         */
        void setEcoService() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.VISIBLE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.VISIBLE);
            showNewDot(false,numNewService);
        }

        /**
         * Overlay plus the lock image, whose click calls listener.onLockClicked.
         */
        void setLockService() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.VISIBLE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.VISIBLE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }

        /**
         * Overlay plus the delete image, whose click calls listener.onDeleteClicked.
         */
        void setDeleteService() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            transparentImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.VISIBLE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }

        /**
         * Shows the provisioning container with its progress bar and text, and leaves the
         * transparent overlay hidden.
         */
        void setProvisioningStatus() {
            itemBackground.setVisibility(View.VISIBLE);
            serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.VISIBLE);
            authSuccessText.setVisibility(View.GONE);
            // Runs on every bind of a provisioning row, including rebinds of a recycled row, so
            // the listener always receives the progress bar and text of the view now showing this
            // item.
            listener.onAddService(provisioningProgressBar, provisioningText);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }

        /**
         * Overlay plus authSuccessText set to the given string. The text is written only here, so
         * other states just hide it and leave the old string in place.
         */
        void setAppletStatusDesc(String text) {
            itemBackground.setVisibility(View.VISIBLE);
        	serviceItemImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.VISIBLE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.VISIBLE);
            authSuccessText.setText(text);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }

        /**
         * Hides all thirteen views including the background, leaving an empty cell, and hides the
         * badge as well.
         */
        void setDefaultStatus() {
            serviceItemImage.setVisibility(View.GONE);
            addServiceItemImage.setVisibility(View.GONE);
            transparentImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            itemBackground.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.GONE);
            reIssueServiceImage.setVisibility(View.GONE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }
        
        /**
         * Overlay with two buttons at once: deleteSubscriptionServiceImage and
         * reIssueServiceImage, wired to onDeleteSubscriptionClicked and onReIssueClicked.
         */
        void setChangeCardInstallReady(){
            itemBackground.setVisibility(View.VISIBLE);
        	serviceItemImage.setVisibility(View.VISIBLE);
        	transparentImage.setVisibility(View.VISIBLE);
            addServiceItemImage.setVisibility(View.GONE);
            mainServiceImage.setVisibility(View.GONE);
            readyServiceImage.setVisibility(View.GONE);
            lockServiceImage.setVisibility(View.GONE);
            deleteServiceImage.setVisibility(View.GONE);
            provisioningService.setVisibility(View.GONE);
            authSuccessText.setVisibility(View.GONE);
            deleteSubscriptionServiceImage.setVisibility(View.VISIBLE);
            reIssueServiceImage.setVisibility(View.VISIBLE);
            EcouponServiceImage.setVisibility(View.GONE);
            showNewDot(false,numNewService);
        }
        
        /**
    	 * 修改wallet主页面布局
    	 * @param v 需要移动的布局 
    	 * @param l 左外边距 
    	 * @param r 右外边距 
    	 * @param t 上外边距 
    	 * @param b 下外边距
    	 */
    	public void setMargins(View v, int l, int t, int r, int b) {
		    Resources resource = context.getResources(); 
			int pxL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, l, resource.getDisplayMetrics());
			int pxT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, t, resource.getDisplayMetrics());
			int pxR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, r, resource.getDisplayMetrics());
			int pxB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, b, resource.getDisplayMetrics());
		    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
		        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		        p.setMargins(pxL, pxT, pxR, pxB);
		        v.requestLayout();
		    }
    	}

    	 /**
    	  * Only a true flag shows the badge. False hides the badge and newImageView, so Num
    	  * matters only when flag is true.
    	  */
    	 public void showNewDot(boolean flag, int Num){
     		if(flag ){
     			newImageView.setVisibility(View.VISIBLE);
     			badgeView.setVisibility(View.VISIBLE);
     			// Three badge formats: 150 gives "99+" with full padding and TEXTSIZE1, 42 gives
     			// "42" with horizontal padding only and TEXTSIZE2, and 7 gives " 7 ", whose added
     			// spaces widen the one-digit badge.
     			if(Num > 99){
     				badgeView.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
 					badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE1);
 					badgeView.setText("99+");
 				}else if(Num > 9){
 					badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE2);
 					badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
 					badgeView.setText(""+Num);
 				}else{
 					badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE2);
 					badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
 					// setDefaultAddService only calls with a positive count, so 0 or a negative
 					// number never reaches this branch from the shown code.
 					badgeView.setText(" "+Num+" ");
 				}
     		}else{
     			// Both views are hidden together, so after any non-add state the row shows no
     			// badge, whatever count it held before.
     			badgeView.setVisibility(View.GONE);
     			newImageView.setVisibility(View.GONE);
     		}
     	}
     	
     	public void NewDot(boolean flag, int Num){
     		if(flag ){
     			newImageView.setVisibility(View.VISIBLE);
     			badgeView.setVisibility(View.VISIBLE);
     			if(Num > 99){
     				badgeView.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
 					badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE1);
 					badgeView.setText("99+");
 				}else if(Num > 9){
 					badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE2);
 					badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
 					badgeView.setText(""+Num);
 				}else{
 					badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE2);
 					badgeView.setPadding(PADDING_LEFT, 0, PADDING_RIGHT, 0);
 					badgeView.setText(" "+Num+" ");
 				}
     		}else{
     			badgeView.setVisibility(View.GONE);
     			newImageView.setVisibility(View.GONE);
     		}
     	}
    }
}
