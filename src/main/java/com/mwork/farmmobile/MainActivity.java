/*
 * Sets up the game screen: a GLSurfaceView drawn by EngineRenderer becomes the content, and the
 * social helpers are each given this activity and that view so the engine can reach them. Results
 * of activities started for a result go first to any active Facebook session, then to the Zalo
 * helper, and the Facebook session is written into the saved instance state.
 */
package com.mwork.farmmobile;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.facebook.Session;
import com.zaltatia.social.FacebookMgr;
import com.zaltatia.social.SmsMgr;
import com.zaltatia.social.SocialManager;
import com.zaltatia.social.ZaloMgr;

/**
 * The game's activity: the engine's GL view, and the social helpers that the engine calls, all
 * handed this activity and that view.
 */
public class MainActivity extends Activity {

	GLSurfaceView glView;
	ZaloMgr zaloMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glView = new GLSurfaceView(this);
		glView.setRenderer(new EngineRenderer());
		setContentView(glView);

		SocialManager.setActivity(this);
		SocialManager.setGLSurfaceView(glView);
		// The savedInstanceState that onCreate receives, holding the session saved in
		// onSaveInstanceState, is handed to FacebookMgr here.
		new FacebookMgr(this, savedInstanceState);
		FacebookMgr.setGLSurfaceView(glView);
		new SmsMgr(this);
		zaloMgr = new ZaloMgr();
		// Only zaloMgr is kept in a field, because onActivityResult forwards to it; the other
		// managers are built and not kept here.
		zaloMgr.init(this, glView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		// A result can arrive with no Facebook session open, so only an existing session is told.
		if (session != null)
			session.onActivityResult(this, requestCode, resultCode, data);
		// zaloMgr is set in onCreate, which runs before any activity result can arrive.
		zaloMgr.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session.saveSession(Session.getActiveSession(), outState);
	}
}
