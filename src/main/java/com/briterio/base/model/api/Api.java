/*
 * Builds and caches the process-wide networking objects: an OkHttpClient with app-supplied
 * interceptors, a header interceptor and a disk cache; a Gson that skips static and transient
 * fields and reflective Field and Method types and reads LatLng and ISO8601Date values; and a
 * Retrofit adapter on a derived client that adds fixed request headers. Each cache is filled on
 * its first call and reused afterwards. The class also resolves route identifiers from string
 * resources and data providers. It also stores a per-name modification date that is only ever
 * moved forward.
 */
package com.briterio.base.model.api;

import android.content.Context;
import android.text.TextUtils;

import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.model.api.interceptor.HeaderInterceptor;
import com.briterio.base.model.provider.ApiMetadataDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.user.model.provider.UserProfileProvider;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Calendar;

import kotlin.jvm.Transient;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api
{
	private static OkHttpClient sOkHttpClient;
	private static Retrofit sRestAdapter;
	private static com.google.gson.Gson sGson;
	/**
	 * Static fields are initialized in order, and sGson is still null at this point, so getGson
	 * creates the instance here; gson and sGson then refer to the same object.
	 */
	public static final com.google.gson.Gson gson = getGson();

	public static OkHttpClient getOkHttpClient(Context context)
	{
		// Only the first caller's context decides the interceptors and the cache directory; later
		// calls return the cached client and ignore their context.
		if (sOkHttpClient != null)
			return sOkHttpClient;

		OkHttpClient.Builder smBuilder = new OkHttpClient.Builder();

		// The builder returned by the app is the one used from here on, so anything it adds runs
		// before the header interceptor added next.
		smBuilder = CoreApp.from(context).addInterceptors(smBuilder);

		smBuilder.addInterceptor(new HeaderInterceptor(context));

		File cacheDir = new File(context.getCacheDir(), "okHttp");

		// 1024 * 1024 * 128 = 134,217,728 bytes of on-disk response cache under the app cache
		// directory.
		Cache cache = new Cache(cacheDir, 1024 * 1024 * 128); // 128 mb
		smBuilder.cache(cache);

		sOkHttpClient = smBuilder.build();

		return sOkHttpClient;
	}

	/**
	 * Create the shared GSON instance.
	 */
	public static com.google.gson.Gson getGson()
	{
		if (sGson == null)
		{
			ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes field)
				{
					// Fields carrying the kotlin.jvm.Transient annotation are skipped in both
					// directions, in addition to fields with the Java static or transient
					// modifier.
					return field.getAnnotation(Transient.class) != null;
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz)
				{
					// Any field whose type is a reflective Field or Method is left out instead of
					// being walked.
					return clazz == Field.class || clazz == Method.class;
				}
			};

			sGson = new GsonBuilder()
					.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
					.addDeserializationExclusionStrategy(exclusionStrategy)
					.addSerializationExclusionStrategy(exclusionStrategy)
					.registerTypeAdapter(LatLng.class, new LatLngDeserializer())
					.registerTypeAdapter(ISO8601Date.class, new JsonDeserializer<ISO8601Date>() {
						@Override
						public ISO8601Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
						{
							return new ISO8601Date(json.getAsString());
						}
					})
					.create();
		}

		return sGson;
	}

	/**
	 * Reads a LatLng from either lat/lng or latitude/longitude fields.
	 */
	private static class LatLngDeserializer implements JsonDeserializer<LatLng>
	{
		public static final String LAT = "lat";
		public static final String LATITUDE = "latitude";
		public static final String LNG = "lng";
		public static final String LONGITUDE = "longitude";

		@Override
		public LatLng deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			JsonObject object = json.getAsJsonObject();

			// The lat/lng pair is tried first, so an object holding both pairs uses lat/lng. For
			// example, {"latitude":1,"longitude":2} yields LatLng(1, 2). An object with neither
			// pair yields null, and a non-object element makes getAsJsonObject throw.
			if (object.has(LAT) && object.has(LNG))
				return new LatLng(object.get(LAT).getAsDouble(), object.get(LNG).getAsDouble());

			if (object.has(LATITUDE) && object.has(LONGITUDE))
				return new LatLng(object.get(LATITUDE).getAsDouble(), object.get(LONGITUDE).getAsDouble());

			return null;
		}
	}

	/**
	 * Build the Apmiral Rest API.
	 *
	 * @return Rest API
	 */
	public static Retrofit get(Context context)
	{
		if (sRestAdapter == null)
		{
			// The base URL and headers are captured once here, so later changes to the API URL
			// don't reach the cached adapter.
			sRestAdapter = Api.createRestAdapterBuilder(context).build();
		}

		return sRestAdapter;
	}

	/**
	 * Create rest adapter builder
	 */
	public static Retrofit.Builder createRestAdapterBuilder(final Context context)
	{
		// Inject headers
		Interceptor onlineInterceptor = chain -> chain.proceed(chain.request().newBuilder()
				.addHeader("x-protect", context.getString(R.string.x_Protect))
				.addHeader("Accept", "application/json")
				.addHeader("Content-Type", "application/json")
				.build());

		// newBuilder shares the shared client's connection pool and cache, while the header
		// interceptor is added only to this derived client.
		OkHttpClient client = getOkHttpClient(context).newBuilder()
				.addInterceptor(onlineInterceptor)
				.build();

		return new Retrofit.Builder()
				.client(client)
				.baseUrl(CoreApp.from(context).getApiUrl())
				.addConverterFactory(GsonConverterFactory.create(getGson()));
	}

	/**
	 * Route identifier of the edition
	 */
	public static String edition(Context context)
	{
		String mmEditionIdK = context.getString(R.string.editionRouteIdentifier);

		return mmEditionIdK;
	}

	/**
	 * Route identifier of the festival
	 */
	public static String festival(Context context)
	{
		String mmFestivalIdK = context.getString(R.string.festivalRouteIdentifier);

		return mmFestivalIdK;
	}

	/**
	 * Route identifier of the selected child edition, or null if there is none
	 */
	public static String childEdition(Context context)
	{
		CoreApp app = CoreApp.from(context);

		// Null is returned when the module is absent, when nothing is selected, or when the
		// provider has no edition.
		if (!app.hasModule("com.briterio.selectedition"))
			return null;

		EditionDataProvider editionDataProvider = DataProviders.from(context).get(EditionDataProvider.class);

		if (!editionDataProvider.hasSelectedEdition())
			return null;

		Edition edition = editionDataProvider.getEdition();

		if (edition == null)
			return null;

		return edition.route_identifier;
	}

	/**
	 * Segment token of the current user profile
	 */
	public static String userSegmentToken(Context context)
	{
		UserProfileProvider userProfileProvider = DataProviders.from(context).get(UserProfileProvider.class);

		return userProfileProvider.getUserSegmentToken();
	}

	/**
	 * Set modification date.
	 */
	public static void modified(Context context, String name, String date)
	{
		String currentDate = Api.modified(context, name);

		// An update is applied only when it is strictly later than the stored date; an equal or
		// earlier date leaves the stored value unchanged. If either string fails to parse, nothing
		// is written.
		if (!TextUtils.isEmpty(currentDate) && !TextUtils.isEmpty(date))
		{
			try
			{
				Calendar dateCal = ISO8601Date.ISO8601.toCalendar(date);
				Calendar currentDateCal = ISO8601Date.ISO8601.toCalendar(currentDate);

				if (dateCal.after(currentDateCal))
				{
					DataProviders
							.from(context)
							.get(ApiMetadataDataProvider.class)
							.setModificationDate(name, date);
				}
			}
			catch (Exception e)
			{
				// invalid date, don't update
			}
		}
		else if (!TextUtils.isEmpty(date))
		{
			DataProviders
					.from(context)
					.get(ApiMetadataDataProvider.class)
					.setModificationDate(name, date);
		}
	}

	/**
	 * Get modification date.
	 */
	public static String modified(Context context, String name)
	{
		// The provider's value is returned as is and may be null when no date was ever stored for
		// this name.
		return DataProviders
				.from(context)
				.get(ApiMetadataDataProvider.class)
				.getModificationDate(name);
	}
}
