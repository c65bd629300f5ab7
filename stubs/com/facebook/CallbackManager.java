// Stand-in for the Facebook SDK's CallbackManager: hands activity results of the SDK's screens to the
// callbacks registered for their request codes.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory
	{
		public static CallbackManager create()
		{
			return new Impl();
		}
	}

	/** Used by the stand-in's login and dialogs to register for their request codes. */
	interface ResultHandler
	{
		void onActivityResult(int resultCode, Intent data);
	}

	class Impl implements CallbackManager
	{
		private final Map<Integer, ResultHandler> handlers = new HashMap<>();

		public void register(int requestCode, ResultHandler handler)
		{
			handlers.put(requestCode, handler);
		}

		public void unregister(int requestCode)
		{
			handlers.remove(requestCode);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			ResultHandler handler = handlers.get(requestCode);
			if (handler == null)
				return false;
			handler.onActivityResult(resultCode, data);
			return true;
		}
	}
}
