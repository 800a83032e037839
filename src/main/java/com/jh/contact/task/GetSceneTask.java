/*
 * Fetches the scene list for an app and owner over HTTP and hands it to a callback. doTask posts
 * the app id and sub id to the scenes URL and reads the Content list from the reply. It stamps
 * each scene with the requested app id. Only for the running app's own id does it queue a second
 * task that replaces the stored scenes. getScenes is the background entry point: when the network
 * is up it resolves the org owner, then queues a GetSceneTask without a callback.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.org.AppIdOwnerIdTypeDTO;
import com.jh.common.org.GetOrgAndCreator;
import com.jh.common.org.GetOrgAndCreatorCallBack;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.HttpUtils;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class GetSceneTask extends BaseTask {

	private List<SceneDTO> scenes;
	private String appId;
	private String appMaster;
	/**
	 * Shape of the reply body; only the Content list is read.
	 */
	class RetDTO {
		List<SceneDTO> Content;
	}
	/**
	 * Read once when the class loads; scenes are stored locally only when a request used this id.
	 */
	private static final String APP_ID = AppSystem.getInstance().getAppId();
	private ICallBack<List<SceneDTO>> callBack;

	public GetSceneTask(String appId, String appMaster, ICallBack<List<SceneDTO>> callBack) {
		this.appId = appId;
		this.appMaster = appMaster;
		this.callBack = callBack;
	}

	private String result;
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getNoValidateClient();
			// The body is built by concatenation, e.g. appId "a1" and appMaster "m" give
			// {"appId":"a1","subId":"m"}.
			result = client.request(HttpUtils.getScenesURL(),"{\"appId\":\""+appId+"\",\"subId\":\""+appMaster+"\"}");
			RetDTO retDTO = GsonUtil.parseMessage(result, RetDTO.class);
			if (retDTO != null) {
				scenes = retDTO.Content;
				// A reply without Content leaves scenes null, and success then passes null to the
				// callback.
				if(scenes != null) {
					for (SceneDTO sceneDTO : scenes) {
						sceneDTO.setAppId(appId);
					}
					if (APP_ID.equals(appId)) {
						// The database replace runs as its own queued task, so doTask returns
						// without waiting for the write.
						ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
							@Override
							public void doTask() throws JHException {
								SceneDBHelper.getInstance(AppSystem.getInstance().getContext()).insertAllAndClearDB(scenes);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}
	
	public void success() {
		super.success();
		if (callBack!=null) {
			callBack.success(scenes);
		}
	}
	
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			// Passes whatever scenes were parsed before the failure, which may be null.
			callBack.fail(scenes);
		}
	}
	/**
	 * 获取场景数据
	 */
	public static void getScenes() {
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				Context context = AppSystem.getInstance().getContext();
				//当有网络的时候，才去请求加载场景
				if(NetUtils.isNetworkConnected(context)){
				//重新从网络加载
					GetOrgAndCreatorCallBack gdcb = new GetOrgAndCreatorCallBack() {
						
						@Override
						public void success(AppIdOwnerIdTypeDTO idType, String creator, boolean fromlocal) {
							String masterId = null;
							// Owner type 0 uses the owner id as the sub id; any other type uses
							// the creator, and a null result becomes an empty string.
							if (idType.getOwnerType() == 0)
								masterId = idType.getOwnerId();
							else 
								masterId = creator;
							if (masterId == null)
								masterId = "";
											
							ConcurrenceExcutor.getInstance().appendTask(new GetSceneTask(APP_ID, masterId, null));
						}
						
						@Override
						public void fail() {
								
						}
					};
					GetOrgAndCreator gdc = new GetOrgAndCreator(gdcb);
					gdc.start();
				}
			}
		});
	}
}
