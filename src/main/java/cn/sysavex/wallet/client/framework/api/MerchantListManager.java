/*
 * Fetches brand and merchant lists through the SP app gateway taken from the application's network
 * manager, starting a new worker thread for each request. getBrandList and getMerchantList return
 * at once: they build a request with paging and filters, then hand each outcome, including each
 * gateway exception type, to the listener through Util.makeLooperThread. getExpMerchantList is the
 * blocking form: the caller waits on lock until the worker sets done, then reads
 * expMerchantResult. Both fields are shared per instance, so that method is synchronized to keep
 * one such request running at a time.
 */
package cn.sysavex.wallet.client.framework.api;

import android.util.Log;

import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.http.SpAppGateWay;
import cn.sysavex.wallet.client.framework.api.http.model.Condition;
import cn.sysavex.wallet.client.framework.api.http.model.GetBrandListRq;
import cn.sysavex.wallet.client.framework.api.http.model.GetBrandListRs;
import cn.sysavex.wallet.client.framework.api.http.model.GetMembershipMerchantListRq;
import cn.sysavex.wallet.client.framework.api.http.model.GetMembershipMerchantListRs;
import cn.sysavex.wallet.client.framework.api.http.model.GetMerchantListRq;
import cn.sysavex.wallet.client.framework.api.http.model.GetMerchantListRs;
import cn.sysavex.wallet.client.framework.api.http.model.PageInfo;
import cn.sysavex.wallet.client.framework.model.Brand;
import cn.sysavex.wallet.client.framework.model.MembershipStore;
import cn.sysavex.wallet.client.framework.util.Util;

import com.zenrevan.wallet.core.http.exception.NoAuthorizedException;
import com.zenrevan.wallet.core.http.exception.NoNetworkException;
import com.zenrevan.wallet.core.http.exception.NoResponseException;
import com.zenrevan.wallet.core.http.exception.ResNotOKException;

import java.util.Vector;

public class MerchantListManager {
	
	/**
	 * Supplies the network manager and gateway; each worker thread reads it when it sends its
	 * request.
	 */
	private WApplication context;
	/**
	 * Messages written into expMerchantResult's result when getExpMerchantList's request throws;
	 * callers compare the returned message with these to tell which failure happened.
	 */
	public static final String NONETWORKEXCEPTION="NoNetworkException";
	public static final String NORESPONSEEXCEPTION="NoResponseException";
	public static final String RESNOTOKEXCEPTION="ResNotOkException";
	public static final String NOAUTHORIZEDEXCEPTION="NoAuthorizedException";
	
	/**
	 * Returned by getExpMerchantList. Each call starts it empty, with no store list; a code 0
	 * response replaces it, otherwise only its result message changes.
	 */
	private GetMerchantListRs expMerchantResult=new GetMerchantListRs();
	
	/**
	 * Monitor for the handoff between getExpMerchantList's caller and its worker; done is set
	 * under it, so a notify that comes before the caller starts waiting is not lost, because the
	 * caller checks done first.
	 */
	private final Object lock=new Object();
	private boolean done=false;
	private static final String TAG="MerchantListManager";
	public MerchantListManager(WApplication context) {
		this.context = context;
	}
	/**
	 * Requests brands filtered by province code and service ID where given, and returns at once;
	 * the listener later gets at most one callback, and gets none if l is null or the gateway
	 * returns null.
	 */
	public void getBrandList(final String serviceId, final String provinceCode,final BrandListListener l) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetBrandListRq req = new GetBrandListRq();
				
				// Fixed at page 1 with size 100, so brands beyond the hundredth are never
				// requested.
				req.setPageInfo(new PageInfo(1,100));
				
				Vector<Condition> conditions = new Vector<Condition>();
				Condition cd;
				
				cd = new Condition();
				
				// A null argument leaves its condition out rather than sending a null value; with
				// both arguments null the condition list is empty.
				if(provinceCode != null) {
					cd = new Condition();
					cd.setType("provinceCd");
					cd.setValue(provinceCode);
					conditions.add(cd);
				}
				
				if(serviceId != null) {
					cd = new Condition();
					cd.setType("serviceId");
					cd.setValue(serviceId);
					conditions.add(cd);
				}
				
				req.setConditionList(conditions);
				
				SpAppGateWay gateway = context.getNetworkManager().getSpAppGateWay();
				GetBrandListRs res;
				try {
					res = gateway.getBrandList(req);
					
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								// Code 0 delivers the brand vector, or an empty one when the
								// response has none, so onList never sees null; a non-zero code is
								// logged and passed to onError; a null response is only logged.
								if(res != null && res.getResult().getCode() == 0) {
									Vector<Brand> brand = res.getBrand();
									l.onList ((brand == null)? new Vector<Brand>(0) : brand);
								} else {
									Log.d("MerchantListManager", "Res>>>>>>>>>>>>"+res);
									if(res != null){
										if(l != null)
											l.onError(res.getResult().getCode(), res.getResult().getMessage());
									}
								}
							}
						});
					}
				} catch (NoNetworkException e) {
					// Each gateway exception maps to one listener callback; ResNotOKException
					// carries its own code and message into onError.
					e.printStackTrace();
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								l.onNoNetwork();
							}
						});
					}
				} catch (NoResponseException e) {
					e.printStackTrace();
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								l.onNoResponse();
							}
						});
					}

				} catch (NoAuthorizedException e) {
					e.printStackTrace();
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								l.onNoAuthorized();
							}
						});
					}

				} catch (ResNotOKException e) {
					e.printStackTrace();
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								l.onError(e.getCode (), e.getMessage ());
							}
						});
					}
				}

			}
		}).start();
	}
	
	/**
	 * The worker calls this after storing its result, on a normal return and in each catch; plain
	 * notify is enough because the synchronized caller means only one thread waits.
	 */
	private void notifyMyThread(){
		synchronized(lock){
			done=true;
			lock.notify();
		}
	}
	
	/**
	 * Blocks the calling thread until the worker thread has finished the request.
	 */
	public synchronized GetMerchantListRs getExpMerchantList(final String serviceId, final String brandId,
			final String provinceCode,final int pageNumber,final int pageSize
				) {
		// Must be reset before the worker starts: a true left over from the last call would let
		// the wait below pass at once, before this request is done.
		done=false;
		expMerchantResult=new GetMerchantListRs();
		new Thread(new Runnable() {
			@Override
			public void run() {

				PageInfo pageInfo=new PageInfo();
				pageInfo.setPageNumber(pageNumber);
				pageInfo.setPageSize(pageSize);

				GetMerchantListRq req = new GetMerchantListRq();
				req.setPageInfo(pageInfo);
				
				Vector<Condition> conditions = new Vector<Condition>();
				// brandId is always sent, even when it is null, unlike the province and service
				// conditions.
				Condition cd = new Condition();
				cd.setType("brandId");
				cd.setValue(brandId);
				conditions.add(cd);
				
				
				if(provinceCode != null) {
					cd = new Condition();
					cd.setType("provinceCd");
					cd.setValue(provinceCode);
					conditions.add(cd);
				}
				
				
				if(serviceId != null) {
					cd = new Condition();
					cd.setType("serviceId");
					cd.setValue(serviceId);
					conditions.add(cd);
				}
				
				req.setConditionList(conditions);
				
				SpAppGateWay gateway = context.getNetworkManager().getSpAppGateWay();
				
				
				
				GetMerchantListRs res = null;
				try {
					// Same gateway method name as in getMerchantList, but the GetMerchantListRq
					// argument selects the overload that takes that type.
					res = gateway.getMembershipMerchant(req);
					// Only code 0 replaces the stored result; any other code returns the empty one
					// this call started with, never an earlier request's stores.
					if(res != null){
						if(res.getResult().getCode() == 0){
							setExpMerchnatListResult(res);
						}
					}
					notifyMyThread();
				
					
				} catch (NoNetworkException e) {

					e.printStackTrace();
					// Example: with no network, the caller gets a result whose message is
					// "NoNetworkException" and whose code is still the fresh object's default.
					setExceptionResult(NONETWORKEXCEPTION);
					notifyMyThread();
				} catch (NoResponseException e) {

					e.printStackTrace();
					setExceptionResult(NORESPONSEEXCEPTION);
					notifyMyThread();
				} catch (NoAuthorizedException e) {

					e.printStackTrace();
					setExceptionResult(NOAUTHORIZEDEXCEPTION);
					notifyMyThread();
				} catch (ResNotOKException e) {
					e.printStackTrace();
					setExceptionResult(RESNOTOKEXCEPTION);
					notifyMyThread();
				}
				

			}
		}).start();
		
		// Waits in a loop on done, so a spurious wake-up cannot return before the worker has
		// written the result.
		synchronized(lock){
			
			try {
				while(!done) lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The worker assigns expMerchantResult before setting done under lock, so this read, made
		// after the caller reacquires lock, sees that assignment.
		return expMerchantResult;
	}
	
	private void setExpMerchnatListResult(GetMerchantListRs res){
		expMerchantResult=res;
	}
	
	/**
	 * Only the four constants above change the message; any other string, or null, leaves the
	 * result untouched.
	 */
	private void setExceptionResult(String e){
		if(e!=null&&e.equals(NOAUTHORIZEDEXCEPTION)){
			expMerchantResult.getResult().setMessage(NOAUTHORIZEDEXCEPTION);
		}else if(e!=null&&e.equals(RESNOTOKEXCEPTION)){
			expMerchantResult.getResult().setMessage(RESNOTOKEXCEPTION);
		}else if(e!=null&&e.equals(NORESPONSEEXCEPTION)){
			expMerchantResult.getResult().setMessage(NORESPONSEEXCEPTION);
		}else if(e!=null&&e.equals(NONETWORKEXCEPTION)){
			expMerchantResult.getResult().setMessage(NONETWORKEXCEPTION);
		}
	}
	
	
	public void getMerchantList(final String serviceId, 
			final String provinceCd,
			final int pageNumber,final int pageSize,
			final MerchantListListener l) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				PageInfo pageInfo=new PageInfo();
				pageInfo.setPageNumber(pageNumber);
				pageInfo.setPageSize(pageSize);

				// Unlike the other two requests, this one carries province and service as fields
				// rather than conditions; provinceCd is set only when non-null, while serviceId is
				// always set.
				GetMembershipMerchantListRq req = new GetMembershipMerchantListRq();
				if(provinceCd !=null)
					req.setProvinceCd(provinceCd);
				req.setServiceid(serviceId);
				req.setPageInfo(pageInfo);
				
				SpAppGateWay gateway = context.getNetworkManager().getSpAppGateWay();
				
				
				
				GetMembershipMerchantListRs res;
				try {
					res = gateway.getMembershipMerchant(req);
					
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								// Code 0 calls onList with a non-null vector and the response's
								// PageInfo. Non-zero codes call onError; a null response calls no callback.
								if(res != null && res.getResult().getCode() == 0) {
									Vector<MembershipStore> storeList = res.getStoreList();									
									PageInfo pageInfo = res.getPageInfo();
									l.onList((storeList == null)? new Vector<MembershipStore>(0) : storeList,pageInfo);
								} else if(res != null) {
									l.onError(res.getResult().getCode(), res.getResult().getMessage());
								}
							}
						});
					}
					
				} catch (NoNetworkException e) {
					// These exceptions are not printed here; they are only reported to the
					// listener.
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								l.onNoNetwork();
							}
						});
					}

				} catch (NoResponseException e) {
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								l.onNoResponse();
							}
						});
					}

				} catch (NoAuthorizedException e) {
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								l.onNoAuthorized();
							}
						});
					}


				} catch (ResNotOKException e) {
					if(l != null) {
						Util.makeLooperThread(new Runnable() {
							@Override
							public void run() {
								l.onError(e.getCode (), e.getMessage ());
							}
						});
					}
				}

			}
		}).start();
	}
}
