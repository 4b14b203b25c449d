/*
 * Gives static access to settings objects built on an application Context, and to a registry that
 * holds one session object per session class. setContext must run before appSettings,
 * debugSettings, userSettings or ypUserAction, because each of them dereferences m_context, and
 * each call returns a new wrapper. Every session accessor goes through getSession, which is
 * synchronized on the class, so lookups and replacements happen one thread at a time.
 */
package com.pelnonix.android.ypmobile.data;

import android.content.Context;

import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.data.session.HomeSession;
import com.pelnonix.android.ypmobile.data.session.MIPSession;
import com.pelnonix.android.ypmobile.data.session.MyBookSession;
import com.pelnonix.android.ypmobile.data.session.MyHistorySession;
import com.pelnonix.android.ypmobile.data.session.NotesSession;
import com.pelnonix.android.ypmobile.data.session.SRPSession;
import com.pelnonix.android.ypmobile.data.session.SearchSession;
import com.pelnonix.android.ypmobile.data.session.UserSession;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class Data {

	/**
	 * Held weakly so the Context can be collected; once it is, get() returns null and the wrappers
	 * receive a null Context.
	 */
	private static WeakReference<Context> m_context;
	
	/**
	 * Keys are live session instances and values are their classes. Because the keys are weak, a
	 * session that nothing else references can drop out, and a later call then builds a fresh one.
	 */
	private static WeakHashMap<Object, Class<?>> m_sessions;
	
	public static void setContext(Context context) {
		
		m_context = new WeakReference<Context>(context);
	}

	// AppSettings
	
	public static AppSettings appSettings() {
		return new AppSettings(m_context.get());
	}
	
	// DebugSettings
	
	public static DebugSettings debugSettings() {
		return new DebugSettings(m_context.get());
	}
	
	// UserSettings
	
	public static UserSettings userSettings() {		
		return new UserSettings(m_context.get());
	}
	
	public static YPUserAction ypUserAction() {		
		return new YPUserAction(m_context.get());
	}
	
	// Sessions
	
	@SuppressWarnings("unchecked")
	private static synchronized <T> T getSession(Class<T> sessionClass, boolean create) {
		
		// Created lazily on the first session request.
		if (m_sessions == null) {
			m_sessions = new WeakHashMap<Object, Class<?>>();
		}
		
		// Linear scan for the key whose class matches. With create false the existing session is
		// returned; with create true it is removed so the new instance replaces it. The break
		// right after remove stops iteration before the changed key set is read again.
		for (Object session: m_sessions.keySet()) {
			if (sessionClass.equals(m_sessions.get(session))) {
				if (!create) {
					return (T) session;
				} else {
					m_sessions.remove(session);
					break;
				}
			}
		}
		
		try {
			// Needs an accessible no-arg constructor. Any failure is printed and yields null, so
			// callers of every session accessor can receive null.
			T t = sessionClass.newInstance();
			m_sessions.put(t, sessionClass);
			return t;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static AppSession appSession() {
		return getSession(AppSession.class, false);
	}
	public static AppSession appSession(boolean create) {
		return getSession(AppSession.class, create);
	}
	
	public static HomeSession homeSession() {
		return getSession(HomeSession.class, false);
	}
	public static HomeSession homeSession(boolean create) {
		return getSession(HomeSession.class, create);
	}
	
	public static SRPSession srpSession() {
		return getSession(SRPSession.class, false);
	}
	public static SRPSession srpSession(boolean create) {
		return getSession(SRPSession.class, create);
	}
	
	public static MIPSession mipSession() {
		return getSession(MIPSession.class, false);
	}
	public static MIPSession mipSession(boolean create) {
		return getSession(MIPSession.class, create);
	}
	
	public static MyBookSession myBookSession() {
		return getSession(MyBookSession.class, false);
	}
	public static MyBookSession myBookSession(boolean create) {
		return getSession(MyBookSession.class, create);
	}
	
	/**
	 * Only the create-taking form exists for this session and for UserSession; pass false to reuse
	 * an existing instance.
	 */
	public static MyHistorySession myHistorySession(boolean create) {
		return getSession(MyHistorySession.class, create);
	}
	
	public static UserSession userSession(boolean create) {
		return getSession(UserSession.class, create);
	}
	
	public static NotesSession notesSession() {
		return getSession(NotesSession.class, false);
	}
	public static NotesSession notesSession(boolean create) {
		return getSession(NotesSession.class, create);
	}
	
	public static SearchSession searchSession() {
		return getSession(SearchSession.class, false);
	}
	public static SearchSession searchSession(boolean create) {
		return getSession(SearchSession.class, create);
	}
}
