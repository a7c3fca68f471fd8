/*
 * Base screen setup: onCreate hides the title bar, sets the window pixel format, picks the night
 * or default theme, takes the shared manager and interceptor from SystemConsts, loads cached user
 * fields, inflates the layout that the subclass names through getLayoutId, then fills annotated
 * view fields by reflection. The order matters: autoInjectAllField must run after setContentView,
 * because findViewById only finds views once the layout is inflated.
 */
package com.zenroria.framework.base;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.zenroria.dicommittee.activities.R;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.http.HttpClazz;
import com.zenroria.framework.json.JsonTool;
import com.zenroria.framework.tools.SystemTools;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class BaseActivity extends Activity {

	/**上下文管理器对象**/
	public ContextManager manager = null;
	
	/**上下文拦截器对象**/
	public ContextInterceptor interceptor = null;
	
	/**网络访问辅助类**/
	public HttpClazz clazz = null;
	
	public String user_id = "";
	
	public String login_name = "";
	
	public String user_name = "";
	
	public String user_tel = "";
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so that the inflated views pick it up.
		if (SystemTools.isNightMode(this)) {
			setTheme(R.style.MyThemeNight);
		} else {
			setTheme(R.style.MyThemeDefault);
		}
		
		manager = SystemConsts.manager;
		interceptor = SystemConsts.interceptor;
		clazz = new HttpClazz();
		
		initCacheDatas();
		
		setContentView(getLayoutId());
		
		autoInjectAllField();
	}

	/**
	 * 初始化需要自注入的属性,规则:有声明ViewInject注解,并且该属性值大于0,则认为该属性是自注入属性,系统将自动为该属性注入初始值.
	 */
	public void autoInjectAllField() {
		try {
			Class<?> clazz = this.getClass();
			// getDeclaredFields returns only the concrete subclass's own fields, so annotated
			// fields declared in an intermediate superclass are never injected.
			Field[] fields = clazz.getDeclaredFields();

			for (Field field : fields) {
				if (field.isAnnotationPresent(ViewInject.class)) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					int id = inject.value();
					// An id of 0 or below skips the field and leaves its current value.
					if (id > 0) {
						field.setAccessible(true);
						field.set(this, this.findViewById(id));
					}
				}
			}
		} catch (IllegalAccessException e) {
			// The catch is outside the loop, so one failing field stops injection of every field
			// after it.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取得当前Activity的布局ID
	 * 
	 * @return
	 */
	public abstract int getLayoutId();
	
	/**
	 * 初始化使用的全局变量值
	 */
	public void initCacheDatas () {
		try {
			String fileName = "cache_of_users";
			String json = SystemTools.readDataFile(this, fileName);
			if (SystemTools.checkNull(json)) {
				Map<String, Object> map = JsonTool.toMap(json);
				if (map != null && !map.isEmpty()) {
					// String.valueOf turns a missing key into "null"; the three fields below are
					// reset to empty, but user_id is not, so a missing ID stays "null".
					user_id = String.valueOf(map.get("ID"));
					login_name = String.valueOf(map.get("LOGIN_NAME"));
					if ("null".equals(login_name)) {
						login_name = "";
					}
					user_name = String.valueOf(map.get("MEMBER_NAME"));
					if ("null".equals(user_name)) {
						user_name = "";
					}
					user_tel = String.valueOf(map.get("PHONE"));
					if ("null".equals(user_tel)) {
						user_tel = "";
					}
				}
			}
		} catch (Exception ex) {
			// Fields assigned before the failure keep their new values.
			Log.e("BaseActivity", "缓存信息读取失败.");
		}
	}
}
