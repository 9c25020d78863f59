/*
 * Adds Facebook login, link sharing, game requests and score reporting to the payment activity,
 * and exposes the results to native code through static C2J* methods. The static request methods
 * post message codes to a main-thread handler, which runs a share, invite, score report or refetch
 * on the live instance. The static getters read that instance's cached user object, friends array
 * and score map. On each resume, FetchFacebookInfo sends one batch of three Graph requests
 * (current user, friends, own scores) and marks the data ready only when user and friends arrived
 * and no request failed, retrying otherwise. Login, share and game request results all come back
 * through one callback manager that onActivityResult feeds.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookActivity extends GooglePayActive
{
	/**
	 * Message codes for mFBhandler: the static C2J* methods post them and createFBHandler
	 * dispatches on them.
	 */
	private static final int HANDLER_FB_SHARE = 1;
	private static final int HANDLER_FB_INVITE_REQUEST = 2;
	private static final int HANDLER_FB_REPORT_SCORE = 3;
	private static final int HANDLER_FB_REGET_SCORE = 4;
	
	/**
	 * Permission name that FBHasPublishPermission looks for in the current token's granted
	 * permissions.
	 */
	private static final String FB_PUBLISHPERMISSION = "publish_actions";
	/**
	 * Read permissions given to the login button in onCreate; the double-brace initializer builds
	 * an anonymous ArrayList subclass holding both names.
	 */
	private static final List<String> FB_READPERMISSIONS = new ArrayList<String>()
	{{
		add ("user_friends");
		add("public_profile");
	}};
	
	private static final String FB_TAG = "FacebookActivity";
	
	private boolean mFBpermissionSessionOpening;
	private boolean mFBcanPresentShareDialog;
	/**
	 * User JSON from the batch's me request; it stays null until that request succeeds, and the
	 * batch treats null as a failed fetch.
	 */
	private JSONObject mFBCurrentFBUser;
	/**
	 * Friends array from the batch's friends request; it stays null until that request succeeds,
	 * and the FBGetInstallFriend* getters return empty results while it is null.
	 */
	private JSONArray mFBFriends;
	/**
	 * Score string that FBActionUploadScores posts; onCreate resets it to "0" and FBReportScores
	 * overwrites it.
	 */
	private String mFBReportScore;
	
	/**
	 * The waiting flag stops a second fetch from starting while one is in flight. The failed flag
	 * is set by any of the three request callbacks. The all-ready flag stops further fetches, and
	 * the error count caps retries.
	 */
	private boolean mbFBFetchingWaiting;
	private boolean mbFBFetchFailed;
	private boolean mbFBFetchAllReady;
	private int muFBFetchErrorTimes;
	
	/**
	 * Set when the own-scores request succeeds. The map goes from a user id to a score string and
	 * is filled from the /me/scores data array.
	 */
	private boolean mbFBFetchingFriendsScores;
	private Map<String, String>mFBListFriendsScoresMap = new HashMap<String, String>();
	
	private ProfileTracker profileTracker;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private LoginButton mLoginButton;
	
	private GameRequestDialog mFBInviteDialog;
	
	/**
	 * Last created instance until it is destroyed; static C2J* getters return defaults while it is null.
	 */
	private static FacebookActivity mFBActivity;
	/**
	 * Token captured by FetchFacebookInfo and reused by the score upload; it is static, so every
	 * instance shares it.
	 */
	private static AccessToken accessToken;
	/**
	 * Handler that createFBHandler builds and onDestroy clears; the static C2J* posting methods
	 * return without effect while it is null.
	 */
	private static Handler mFBhandler; 
	
	/**
	 * Action waiting for login or a profile change; handleFBPendingAction reads it and resets it
	 * to NONE before running it.
	 */
	private PendingAction mFBpendingAction = PendingAction.NONE;
	private enum PendingAction 
	{
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE,
		STATUS_SCORES
	}
	/**
	 * Bundle key under which onSaveInstanceState stores the pending action's name; onCreate sets
	 * it to the package name.
	 */
	private String PENDING_ACTION_BUNDLE_KEY;
	
	/**
	 * Main-thread handler that repeats a login button click when a direct click throws.
	 */
	Handler mFacebookHandler = null;
	/**
	 * Protected app settings read later: the app id in onCreate, name, link and description in
	 * FBActionShared, and the invite message in FBActionInviteFriends.
	 */
	protected String mFBAppID = "";
	protected String mFBAppName= "";
	protected String mFBAppDes= "";
	protected String mFBAppLink= "";
	protected String mFBInvistLink= "";
	protected String mFBAppInvitImg= "";
	protected String mFBInviteMessage = "";
	
	/**
	 * Initializes the SDK, then creates the one callback manager that the login, share and game
	 * request callbacks register with. It also resets the fetch state and builds the handlers and
	 * the login button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

	    FacebookSdk.setApplicationId(mFBAppID);
	    FacebookSdk.sdkInitialize(getApplicationContext());
	    
	    callbackManager = CallbackManager.Factory.create();
		
		// Registers this instance for the static getters; a later onCreate replaces it.
		mFBActivity = this;
		mbFBFetchAllReady = false;
		mbFBFetchingWaiting = false;
		mFBpermissionSessionOpening = false;
		mFBFriends = null;
		mFBCurrentFBUser = null;
		mFBReportScore = "0";
	    mbFBFetchingFriendsScores = false;
	    mFBListFriendsScoresMap.clear();
	    
		PENDING_ACTION_BUNDLE_KEY = 
				getApplication().getPackageName();
		
		createFBHandler();
		
		// Login results reach this callback only because onActivityResult forwards them to
		// callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager,
	            new FacebookCallback<LoginResult>() {
	                @Override
	                public void onSuccess(LoginResult loginResult) {
	                	// The next fetch loads the new login's user. Runs whatever action was
	                	// waiting for login; with NONE pending it does nothing.
	                	mbFBFetchAllReady = false;
	                	handleFBPendingAction();
	                }

	                @Override
	                public void onCancel() {
	                    // The alert is shown only when an action was waiting; showAlert itself
	                    // also resets the action to NONE.
	                    if (mFBpendingAction != PendingAction.NONE) {
	                        showAlert();
	                        mFBpendingAction = PendingAction.NONE;
	                        
	                    }
	                }

	                @Override
	                public void onError(FacebookException exception) {
	                    // Only authorization failures with a pending action raise the alert; any
	                    // other error is ignored.
	                    if (mFBpendingAction != PendingAction.NONE
	                            && exception instanceof FacebookAuthorizationException) {
	                            showAlert();
	                            mFBpendingAction = PendingAction.NONE;
	                    }
	                }

	                private void showAlert() {
	                    new AlertDialog.Builder(FacebookActivity.this)
	                            .setTitle("Cancelled")
	                            .setMessage("Unable to perform selected action because permissions were not granted.")
	                            .setPositiveButton("OK", null)
	                            .show();
	                    mFBpendingAction = PendingAction.NONE;
	                }
	            });
		
		// Share results are delivered to shareCallback through the same callback manager.
		shareDialog = new ShareDialog(mFBActivity);
		
	    shareDialog.registerCallback(callbackManager, shareCallback);
	
	    mFBInviteDialog = new GameRequestDialog (mFBActivity);

	    mFBInviteDialog.registerCallback(
	    		callbackManager,
	    		new FacebookCallback<GameRequestDialog.Result>() {
	    			
	    			// Sends native code the number of recipients the request was sent to.
	    			public void onSuccess(GameRequestDialog.Result result) {
	    				List<String> userIds = result.getRequestRecipients();
	    				
	    				nativeFBInviteSuccess(userIds.size());
	    			}

	    			public void onCancel() {
	    				Log.e("result invite","cancel");
	    			}

	    			public void onError(FacebookException error) {
	    				Log.e("result invite","error");
	    			}
	    		});

		// Runs any pending action when the current profile changes; onDestroy stops this tracker.
		profileTracker = new ProfileTracker() {
		    @Override
		    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
		    	handleFBPendingAction();
		    }
		};
		
		//get user information by graph api
		GraphRequest request = GraphRequest.newMeRequest(
				accessToken,
		        new GraphRequest.GraphJSONObjectCallback() {
		            @Override
		            public void onCompleted(JSONObject object, GraphResponse response) {
		            }
		        });
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link");
		request.setParameters(parameters);
		request.executeAsync();
		                   
        // The button is not placed in any layout here. FacebookLogin and FacebookLogout drive it
        // through performClick, and its own click handling picks login or logout from the current
        // state.
        mLoginButton = new LoginButton(this);
        mLoginButton.setReadPermissions(FB_READPERMISSIONS);
		
        // Created on the thread running onCreate, so message code 1 repeats the click on that
        // thread.
        mFacebookHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
              if(msg.what == 1)
              {
            	  try
            	  {
            		  mLoginButton.performClick();
            	  }catch (Exception e)
            	  {
            		  e.printStackTrace();
            	  }
              }
            }
        };
	}
	/**
	 * Works the same way as FacebookLogin: it clicks the login button, and if the direct click
	 * throws, it posts code 1 so mFacebookHandler repeats the click.
	 */
	@Override
	protected void FacebookLogout()
	{
		try
	    {
			mLoginButton.performClick();
	    }
	    catch (Exception e)
		{
			e.printStackTrace();
			mFacebookHandler.sendEmptyMessage(1);
		}
	}
	@Override
	protected void FacebookLogin()
	{
		try
	    {
			mLoginButton.performClick();
	    }
	    catch (Exception e)
		{
			e.printStackTrace();
			mFacebookHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Runs each C2J* request on the thread that created the activity, where the dialogs and Graph
	 * requests are started.
	 */
	@SuppressLint("HandlerLeak")
	private void createFBHandler()
	{
		mFBhandler = new Handler() 
		{	
		     public void handleMessage(Message msg) 
		     {   
		    	 /**
		    	  *  fb_handler msgID 1
		    	  *  fb_share
		    	  */
		    	 switch (msg.what)
		    	 {
		    	 case HANDLER_FB_SHARE:
		    	 {
		    		 FBActionShared();
		    		 break;
		    	 }
		    	 /**
		    	  *  fb_handler msgID 2
		    	  *  fb_inviteFriends
		    	  */
		    	 case HANDLER_FB_INVITE_REQUEST:
		    	 {
		    		 FBActionInviteFriends();
		    		 break;
		    	 }
		    	 /**
		    	  *  fb_handler msgID 3
		    	  *  fb_reportScore
		    	  */
		    	 case HANDLER_FB_REPORT_SCORE:
		    	 {
		    		 FBReportScores((String) msg.obj);
		    		 break;
		    	 }
		    	 // Clears the ready flag so FetchFacebookInfo does not return early. This is the
		    	 // last case, so the missing break has no effect.
		    	 case HANDLER_FB_REGET_SCORE:
		    	 {
		    		 mbFBFetchAllReady = false;
		    		 FetchFacebookInfo ();
		    	 }
		    	 }
		     }
	   	};
   	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Called on every resume; FetchFacebookInfo returns early when there is no token, the data
		// is already loaded, or a fetch is in flight.
		FetchFacebookInfo();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		profileTracker.stopTracking();	
		// Clears the statics only if this is still the registered instance, so a newer activity's
		// handler and instance stay in place.
		if (mFBActivity == this)
		{
			mFBActivity = null;
			mFBhandler = null;
		}
	}
	
	/**
	 * Loads the user, friends and own scores in one batch and reports success to native code once
	 * the batch completes.
	 */
	private void FetchFacebookInfo ()
	{
		// The paths name the signed-in user "me": its id is not loaded before the first fetch.
		String strFBMyFBID = "me";
		if (AccessToken.getCurrentAccessToken()==null)
		{
			return;
		}
		accessToken = AccessToken.getCurrentAccessToken();
		// Once everything has loaded, only C2JFacebookReGetInfo or a new login fetches again.
		if (mbFBFetchAllReady)
		{
			return;
		}
		if (mbFBFetchingWaiting)
		{
			return;
		}
		
		// Marks a fetch as in flight and resets the failure flag and score data before the
		// requests are built.
		mbFBFetchingWaiting = true;
		mbFBFetchFailed = false;
		mbFBFetchingFriendsScores = false;
		mFBListFriendsScoresMap.clear();
		GraphRequest requestCurrentUser = GraphRequest.newMeRequest
				(
						accessToken,
						new GraphRequest.GraphJSONObjectCallback() 
						{
							@Override
							public void onCompleted(JSONObject jsonObject, GraphResponse response) 
							{
								FacebookRequestError error = response.getError();
								if (error!=null)
								{
									Log.e(FB_TAG, error.toString());
									mbFBFetchFailed = true;
								}
								else
								{
									setCurrentFBUser(jsonObject);
								}
							}
						}
						);
		GraphRequest requestFriends = GraphRequest.newMyFriendsRequest(
				accessToken, 
				new GraphRequest.GraphJSONArrayCallback() 
				{
					@Override
					public void onCompleted(JSONArray jsonArray, GraphResponse response) 
					{
						FacebookRequestError error = response.getError();
						if (error!=null)
						{
							Log.e(FB_TAG, error.toString());
							mbFBFetchFailed = true;
						}
						else
						{
							setFBFriends(jsonArray);
						}
					}
				});
		
		// The path becomes "/me/scores".
		String strPath = "/"+ strFBMyFBID + "/scores";
		GraphRequest requestMyScores = GraphRequest.newGraphPathRequest
				(
					accessToken,
					strPath, 
					new GraphRequest.Callback() 
					{					
					        @Override
					        public void onCompleted(GraphResponse response) 
					        {
					            FacebookRequestError error = response.getError();
				                if(error == null)
				                {
				                	// The map is rebuilt on each successful response, and entries
				                	// lacking score, user or user id are skipped. A parse error
				                	// stops the loop but keeps the entries already added and does
				                	// not mark the fetch failed.
				                	mbFBFetchingFriendsScores = true;
				                	mFBListFriendsScoresMap.clear();
				                	try 
					                {
					                	JSONArray dataTmp = response.getJSONObject().getJSONArray("data");
					                	for(int i = 0; i< dataTmp.length();i++)
					                	{
					                		JSONObject tmp = dataTmp.getJSONObject(i);
					                		if(tmp.has("score") && tmp.has("user"))
					                		{
					                			String scores      =  tmp.getString("score");
					                		    JSONObject user  = tmp.getJSONObject("user");
					                		    if(user.has("id"))
					                		    {
					                		    	String id = user.getString("id");
					                		    	mFBListFriendsScoresMap.put(id, scores);
					                		    }
					                		}
					                	}
					                }
					                catch (Throwable t) 
					                {
					                	t.printStackTrace();
					                }
				                }
				                else
				                {
									Log.e(FB_TAG, "Fetch Scores Failed " );
									mbFBFetchFailed = true;
				                }
					        }
		  });
		
		// The three requests share one callback below that decides success only when none failed and
		// user and friends both arrived.
		GraphRequestBatch batch = new GraphRequestBatch(requestCurrentUser, requestFriends, requestMyScores);
		
		
		
		// Sent on its own, outside the batch; its callback is empty, so its response affects
		// nothing.
		String str = "/"+ strFBMyFBID + "/friends";
		GraphRequest requestMyFriends = GraphRequest.newGraphPathRequest
				(
						accessToken,
						str, 
						new GraphRequest.Callback() 
						{
						        @Override
						        public void onCompleted(GraphResponse response) 
						        {
						        }
						  }
				);
		requestMyFriends.executeAsync();
		
		batch.addCallback(new GraphRequestBatch.Callback() 
		{
			@Override
			public void onBatchCompleted(GraphRequestBatch completedBatch) {
				// A failed request (scores included) fails the whole batch, which retries once it is done.
				if (!mbFBFetchFailed&&(getCurrentFBUser()!=null)&&(getFBFriends()!=null))
				{
					// Resetting the error count gives a later failed fetch a fresh run of retries.
					mbFBFetchAllReady = true;
					mbFBFetchingWaiting = false;
					muFBFetchErrorTimes = 0;
					Log.w(FB_TAG, "Fetch Facebook all finish");
					nativeFBFetchSuccess();
				}
				else
				{
					Log.e(FB_TAG, "FetchLoginInfo Failed " );
					onFBFetchError();
				}
			}
		});
		batch.executeAsync();
	}
	/**
	 * Retries immediately up to nine times; a failed batch counts once.
	 */
	private void onFBFetchError()
	{
		// The waiting flag must be cleared first, or the retry would return at the in-flight
		// check. The count reaches 10 on the tenth failure and retries stop; since it only resets
		// on success, each later fetch (for example on resume) then tries once without retrying.
		mbFBFetchingWaiting = false;
		muFBFetchErrorTimes++;
		if (muFBFetchErrorTimes<10)
		{
			FetchFacebookInfo();
		}
	}
	
	/**
	 * The field is reset before the switch, so a call during the action does not rerun it. Only
	 * STATUS_SCORES does any work.
	 */
	private void handleFBPendingAction() 
	{
        PendingAction previouslyPendingAction = mFBpendingAction;
        mFBpendingAction = PendingAction.NONE;
        
        switch (previouslyPendingAction) 
        {
            case STATUS_SCORES:
            {
                FBActionUploadScores ();
            	break;
            }
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                break;
        }
    }
	
	public JSONObject getCurrentFBUser()
	{
		return mFBCurrentFBUser;
	}

	private void setCurrentFBUser(JSONObject fbCurrentUser)
	{
		this.mFBCurrentFBUser = fbCurrentUser;
	}
	
	public JSONArray getFBFriends ()
	{
		return this.mFBFriends;
	}
	
	public void setFBFriends(JSONArray fbFriends)
	{
		this.mFBFriends = fbFriends;
	}
	
	/**
	 * Returns null when there is no friends array or nothing is at idx; JSONArray.isNull is also
	 * true for negative or out-of-range indexes.
	 */
	public JSONObject getFBFriend(int idx)
	{
		if (mFBFriends==null)
		{
			return null;
		}
		if (mFBFriends.isNull(idx))
		{
			return null;
		}
		JSONObject aryReturn = null;
		try
		{
			aryReturn = mFBFriends.getJSONObject(idx);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return aryReturn;
	}
	
	private void FBActionInviteFriends()
	{
	
        // Returns silently when there is no current token.
        if (AccessToken.getCurrentAccessToken()==null)
        {
        	return;
        }
        // Nothing is shown when the SDK reports it cannot show.
        if(mFBInviteDialog.canShow())
        {
		    GameRequestContent content = new GameRequestContent.Builder()
		      .setMessage(mFBInviteMessage)
		      .build();
		    mFBInviteDialog.show(content);
        }
	}
	
	
	/**
	 * Stores the value first. When nothing is pending, it starts the upload through
	 * FBPerformPublish and returns true, even when no token means nothing is posted. Otherwise it
	 * returns false and the value waits for the next upload.
	 */
	private boolean FBReportScores(String value)
	{
		
		mFBReportScore = value;
		if (mFBpendingAction==PendingAction.NONE)
		{
			FBPerformPublish(PendingAction.STATUS_SCORES,false);
			return true;
		}
		
		
		return false;
	}

	/**
	 * Posts mFBReportScore to /me/scores with the token captured by the last fetch, while the
	 * guard checks the SDK's current token. A failure is only logged.
	 */
	private void FBActionUploadScores()
	{
        if (AccessToken.getCurrentAccessToken()==null)
        {
        	return;
        }
        Bundle param = new Bundle();
        param.putString("score", mFBReportScore);
        GraphRequest request = new GraphRequest(
                        accessToken,
                "/me/scores",
                param,
                HttpMethod.POST,
                new GraphRequest.Callback() 
                {
                	@Override
                	public void onCompleted(GraphResponse response) 
                	{
                		FacebookRequestError error = response.getError();
                		if (error!=null)
                		{
                			Log.e(FB_TAG,error.getErrorMessage());
                		}
                	}
                        });
	        request.executeAsync(); 
	}
	
	private void FBActionShared()
	{
		// Shares mFBAppLink with the app name as title and the description as quote; the result
		// arrives in shareCallback.
		ShareLinkContent content = new ShareLinkContent.Builder()
	    .setContentTitle(mFBAppName)
	    .setContentUrl(Uri.parse(mFBAppLink))
	    .setQuote(mFBAppDes)
	    .build();
		shareDialog.show(content);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the enum name, for example "STATUS_SCORES".
		outState.putString(PENDING_ACTION_BUNDLE_KEY, mFBpendingAction.name());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the login, share and game request callbacks registered with
		// callbackManager would never fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns true only when a current token exists and its granted permissions include
	 * publish_actions.
	 */
	private boolean FBHasPublishPermission()
	{
		boolean bHaspublicpermission = false;
 		AccessToken facebookAccessToken = AccessToken.getCurrentAccessToken();
 		if(facebookAccessToken!=null)
	    {
		   Set<String> permissions = facebookAccessToken.getPermissions();
		   if(permissions.contains(FB_PUBLISHPERMISSION))
		   {
			   bHaspublicpermission = true;
		   }
		
	    }
		
		return bHaspublicpermission;
	}

    /**
     * Sets the action and runs it at once when a token exists or allowNoSession is true; otherwise
     * the action is dropped.
     */
    private void FBPerformPublish(PendingAction action, boolean allowNoSession)
    {
    	
        if (AccessToken.getCurrentAccessToken()!=null||allowNoSession)
        {
            mFBpendingAction = action;
            handleFBPendingAction();
        }
 
    }
    
    /**
     * Returns false while no instance is registered; otherwise it reports whether the SDK holds a
     * current token.
     */
    public static boolean FBisLogin()
    {
    	if (mFBActivity==null)
    	{
    		return false;
    	}
    	if( AccessToken.getCurrentAccessToken()==null)
    	{
    		return false;
    	}
    	else
    	{
    		return true;
    	}
    }
    
    public int FBGetInstallFriendsAmount()
    {
    	if (mFBFriends == null)
    	{
    		return 0;
    	}
    	
    	return mFBFriends.length();
    }
    
    /**
     * Each of the three index getters returns "" for a missing array, a negative index or idx at
     * or past the length; a read error also leaves "".
     */
    public String FBGetInstallFriendFaceUrl (int idx)
    {
    	if (mFBFriends == null)
    	{
    		return "";
    	}
    	if (idx<0)
    	{
    		return "";
    	}
    	if (idx>=mFBFriends.length())
    	{
    		return "";
    	}
    	
    	String strFace = "";
    	
    	try
    	{
    		String strFBId = mFBFriends.getJSONObject(idx).getString("id");
    		// Builds the Graph picture path from the friend's id.
    		strFace = "https://graph.facebook.com/"+ strFBId + "/picture";
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    	
    		
    	return strFace;
    }
    
    public String FBGetInstallFriendID (int idx)
    {
    	if (mFBFriends == null)
    	{
    		return "";
    	}
    	if (idx<0)
    	{
    		return "";
    	}
    	if (idx>=mFBFriends.length())
    	{
    		return "";
    	}
    		
    	String strSnsID = "";
    	try
    	{
    		strSnsID = mFBFriends.getJSONObject(idx).getString("id");
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    	return  strSnsID;
    }
    
    public String FBGetInstallFriendName(int idx)
    {
    	if (mFBFriends == null)
    	{
    		return "";
    	}
    	if (idx<0)
    	{
    		return "";
    	}
    	if (idx>=mFBFriends.length())
    	{
    		return "";
    	}
    	
    	String strName = "";
    	try
    	{
    		strName = mFBFriends.getJSONObject(idx).getString("name");
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
       	return  strName;
    }
    
    /**
     * Returns "0" for any id not in the map, including the "" id produced by an invalid friend
     * index.
     */
    public String FBGetInstallFriendScore (String strFBID)
    {
    	if (mFBListFriendsScoresMap.containsKey(strFBID) == true)
    	{
    		return mFBListFriendsScoresMap.get(strFBID);
    	}
    	return "0";
    }
    
    public String FBGetMyName()
    {
    	 if (mFBCurrentFBUser == null)
    	 {
    		 return "";
    	 }
    	 String strName = "";
    	 try
    	 {
    		 strName = mFBCurrentFBUser.getString("name");
    	 }
    	 catch (Throwable t)
    	 {
    		 t.printStackTrace();
    	 }
    	 return strName;
    }

    public String FBGetMyFaceUrl()
    {
    	if (mFBCurrentFBUser == null)
    	{
    		 return "";
    	}
    	String strFBID = "";
    	String strFaceURL = "";
    	try
    	{
    		strFBID = mFBCurrentFBUser.getString("id");
    		strFaceURL = "https://graph.facebook.com/"+ strFBID + "/picture";
	   	}
    	catch (Throwable t)
    	{
    		 t.printStackTrace();
    	}
    	return strFaceURL;
    }

    public String FBGetMyFBID()
    {
    	if (mFBCurrentFBUser == null)
    	{
    		 return "";
    	}
    	String strID = "";
    	try
    	{
    		strID = mFBCurrentFBUser.getString("id");
    	}
    	catch (Throwable t)
    	{
    		 t.printStackTrace();
    	}
    	return strID;
    }
    
    /**
     * Returns "" while no user is loaded. It returns "0" when the user's id has no map entry or
     * reading the id throws.
     */
    public String FBGetMyScore()
    {
    	if (mFBCurrentFBUser == null)
    	{
    		 return "";
    	}
    	try
    	{
    		if (mFBListFriendsScoresMap.containsKey(mFBCurrentFBUser.getString("id")) == true)
        	{
        		return mFBListFriendsScoresMap.get(mFBCurrentFBUser.getString("id"));
        	}
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    	
    	return "0";
    }
    
  	public static boolean C2JFacebookIsLogin()
  	{
  		return FacebookActivity.FBisLogin();
  	}
  	/**
  	 * Each posting method drops the request while the handler is null. Otherwise it queues a
  	 * message so the work runs on the handler's thread rather than the caller's.
  	 */
  	public static void C2JFacebookShared()
  	{
  		if (mFBhandler==null)
  		{
  			return;
  		}
  		Message msg = new Message();
		   	msg.what = HANDLER_FB_SHARE;
		mFBhandler.sendMessage(msg);
  	}
  	
  	/**
  	 * The score string travels as msg.obj and is cast back to String in the handler.
  	 */
  	public static void C2JFacebookReportScore(String strValue)
  	{
  		if (mFBhandler==null)
  		{
  			return;
  		}
  		Message msg = new Message();
		   	msg.what = HANDLER_FB_REPORT_SCORE;
	   	msg.obj = strValue;
	    mFBhandler.sendMessage(msg);
  	}
  	
  	/**
  	 * Each static getter returns "" or 0 while no instance is registered and otherwise delegates
  	 * to the instance.
  	 */
  	public static String C2JFacebookGetMyFBID()
  	{
  		if (mFBActivity==null)
  		{
  			return "";
  		}
  		return mFBActivity.FBGetMyFBID();
  	}
  	
  	public static String C2JFaebookGetMyScore()
  	{
  		if (mFBActivity==null)
  		{
  			return "";
  		}
  		return mFBActivity.FBGetMyScore();
  	}
  	
  	public static String C2JFacebookGetMyName()
  	{
  		if (mFBActivity==null)
  		{
  			return "";
  		}
  		return mFBActivity.FBGetMyName();
  	}
  	
  	public static String C2JFacebookGetMyFaceUrl()
  	{
  		if (mFBActivity==null)
  		{
  			return "";
  		}
  		return mFBActivity.FBGetMyFaceUrl();
  	}
  	 public static void C2JFacebookInviteFirends()
  	 {
  		if (mFBhandler==null)
  		{
  			return;
  		}
  		Message msg = new Message();
		   	msg.what = HANDLER_FB_INVITE_REQUEST;
		mFBhandler.sendMessage(msg);
  		
  	 }
  	 /**
  	  * Forces a full refetch even after data is loaded, because the handler clears the ready flag
  	  * first.
  	  */
  	 public static void C2JFacebookReGetInfo()
  	 {
  		if (mFBhandler==null)
  		{
  			return;
  		}
  		Message msg = new Message();
		   	msg.what = HANDLER_FB_REGET_SCORE;
		mFBhandler.sendMessage(msg);
  	 }
  	 
  	public static int C2JFacebookGetInstallFriendsAmount()
  	{
  		if (mFBActivity==null)
  		{
  			return 0;
  		}
  		return mFBActivity.FBGetInstallFriendsAmount();
  	}

  	public static String C2JFacebookGetInstallFriendID (int idx)
  	{
  		if (mFBActivity==null)
  		{
  			return "";
  		}
  		return mFBActivity.FBGetInstallFriendID(idx);
  	}

  	public static String C2JFacebookGetInstallFriendName (int idx)
  	{
  		if (mFBActivity==null)
  		{
  			return "";
  		}
  		return mFBActivity.FBGetInstallFriendName(idx);
  	}

  	public static String C2JFacebookGetInstallFriendFaceUrl (int idx)
  	{
  		if (mFBActivity==null)
  		{
  			return "";
  		}
  		return mFBActivity.FBGetInstallFriendFaceUrl(idx);
  	}
    
  	/**
  	 * Maps the index to a friend id, then the id to a score. An invalid index gives id "", so the
  	 * result is "0".
  	 */
  	public static String C2JFacebookGetInstallFriendScore (int idx)
  	{
  		
  		if (mFBActivity==null)
  		{
  			return "";
  		}
  		String strID = mFBActivity.FBGetInstallFriendID(idx);
  		return mFBActivity.FBGetInstallFriendScore(strID);
  	}
    
  	
  	/**
  	 * A successful share notifies native code, an error shows an alert with the message, and a
  	 * cancel is only logged.
  	 */
  	private FacebookCallback<Sharer.Result> shareCallback= new FacebookCallback<Sharer.Result>() {
	    @Override
	    public void onCancel() {
	        Log.d("Facebook", "Canceled");
	    }

	    @Override
	    public void onError(FacebookException error) {
	        Log.d("Facebook", String.format("Error: %s", error.toString()));
	        showResult("Error", error.getMessage());
	    }

	    @Override
	    public void onSuccess(Sharer.Result result) {
	        Log.d("Facebook", "Success!");
	       
	        	nativeFBShareSuccess();
	    }

	    private void showResult(String title, String alertMessage) {
	        new AlertDialog.Builder(FacebookActivity.this)
	                .setTitle(title)
	                .setMessage(alertMessage)
	                .setPositiveButton("ok", null)
	                .show();
	    }
	};
	
	
	/**
	 * On success it passes the "didComplete" int from the result data to nativeFBInviteSuccess;
	 * Bundle.getInt gives 0 when the key is absent.
	 */
	private FacebookCallback<AppInviteDialog.Result> invistCallback = new FacebookCallback<AppInviteDialog.Result>() {
	    @Override
	    public void onCancel() {
	        Log.d("Facebook", "Canceled");
	    }

	    @Override
	    public void onError(FacebookException error) {
	        Log.d("Facebook", String.format("Error: %s", error.toString()));
	        showResult("Error", error.getMessage());
	    }

	    @Override
	    public void onSuccess(AppInviteDialog.Result result) {
	    	Log.d("Facebook", " invited Success!");
	    	// handle the result
	    	Bundle data = result.getData();

	    	nativeFBInviteSuccess(data.getInt("didComplete"));

	    }

	    private void showResult(String title, String alertMessage) {
	        new AlertDialog.Builder(FacebookActivity.this)
	                .setTitle(title)
	                .setMessage(alertMessage)
	                .setPositiveButton("ok", null)
	                .show();
	    }
	};
  	
}
