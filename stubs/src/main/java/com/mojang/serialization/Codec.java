// Stand-in for the host (DataFixerUpper): turns a value into JSON and back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
	Codec<String> STRING = new Codec<>() {
		@Override
		public JsonElement encode(String value) {
			return new JsonPrimitive(value);
		}

		@Override
		public String decode(JsonElement json) {
			return json.getAsString();
		}
	};

	JsonElement encode(A value);

	A decode(JsonElement json);
}
