/*
 * Builds a profile of this installation and uploads it to a remote service, and keeps a per-user
 * segment token in private SharedPreferences. The HTTP service is created lazily on first use and
 * shared by both sync methods. syncUserSegmentToken blocks on its request and reports whether the
 * stored token changed, while syncUserProfile gathers installation, permission, notification,
 * favourite and identity data and sends it in the background. Both return early when the parent
 * edition lacks the matching feature flag.
 */
package com.briterio.user.model.provider

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.model.provider.DataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.user.model.service.IUserProfileService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.TimeZone

class UserProfileProvider: DataProvider() {
	/**
	 * Built only on first access, reusing Api's OkHttp client and Gson, with an interceptor that
	 * adds the x-protect header from a string resource to every request this service sends.
	 */
	private val userProfileService: IUserProfileService by lazy {
		val okHttpClient = Api.getOkHttpClient(context)
			.newBuilder()
			.addInterceptor { chain ->
				chain.proceed(
					chain.request().newBuilder()
						.addHeader("x-protect", context.getString(R.string.x_Protect))
						.build()
				)
			}
			.build()

		val retrofit = Retrofit.Builder()
			.baseUrl("https://api.eventapp.example/function/")
			.client(okHttpClient)
			.addConverterFactory(GsonConverterFactory.create(Api.getGson()))
			.build()

		retrofit.create(IUserProfileService::class.java)
	}

	companion object {
		const val KEY_SEGMENT_TOKEN = "segmentToken"
	}

	private fun getSharedPrefs(): SharedPreferences =
		context.getSharedPreferences("UserProfileProvider", Context.MODE_PRIVATE)

	/**
	 * An empty stored string is reported as null, so callers see one "no token" value.
	 */
	fun getUserSegmentToken(): String? =
		getSharedPrefs().getString(KEY_SEGMENT_TOKEN, null)
			?.takeUnless {it.isEmpty()}

	/**
	 * Returns 'true' if the segment has CHANGED
	 */
	fun syncUserSegmentToken(): Boolean {
		// Feature gate: a missing provider, a missing edition or a has_segments that is not true
		// all clear any stored token and count as unchanged.
		val edition = DataProviders.from(context).get(EditionDataProvider::class.java)?.parentEdition

		if (edition?.has_segments != true) {
			getSharedPrefs().edit().remove(KEY_SEGMENT_TOKEN).apply()
			return false
		}

		// execute() is synchronous, so this call blocks the calling thread until the response or
		// an exception arrives.
		try {
			val response = userProfileService.getUserSegmentToken(
				festival = Api.festival(context),
				edition = Api.edition(context),
				generatedId = CoreApp.from(context).generatedUUID
			).execute().body()

			// A missing body gives a null token, which still goes through the comparison and the
			// store below.
			val newSegmentToken = response?.segmentToken
			val previousSegment = getUserSegmentToken()
			// Compared against the normalised previous value, e.g. stored "a" and received "b"
			// gives true, then "b" is saved.
			val hasChanged = newSegmentToken != previousSegment

			// Storing a null value removes the key from SharedPreferences, so a later read returns
			// null.
			getSharedPrefs().edit().putString(KEY_SEGMENT_TOKEN, newSegmentToken).apply()
			return hasChanged
		} catch (e: Exception) {
			// Any failure is logged and reported as unchanged, leaving the stored token as it was.
			ServiceProvider.get(CrashLoggingService::class.java).logException(e)
			return false
		}
	}

	/**
	 * Returns at once when has_profiles is not true; otherwise the upload is queued, and its
	 * outcome goes only to SyncUserProfileCallback.
	 */
	fun syncUserProfile() {
		val edition = DataProviders.from(context).get(EditionDataProvider::class.java).parentEdition

		if (edition?.has_profiles != true)
			return

		val userProfile = generateUserProfile()

		userProfileService.postUserProfile(
			festival = Api.festival(context),
			edition = Api.edition(context),
			generatedId = CoreApp.from(context).generatedUUID,
			body = userProfile
		).enqueue(SyncUserProfileCallback())
	}

	/**
	 * Every section is read at call time, so the profile reflects the current permissions,
	 * favourites and sign-in state.
	 */
	private fun generateUserProfile(): UserProfile {
		val coreApp = CoreApp.from(context)

		val installation = generateUserProfileInstallation(coreApp)
		val permission = generateUserProfilePermission(coreApp)
		val notification = generateUserProfileNotification(coreApp)
		val favourites = generateUserProfileFavourites(coreApp)
		val identity = generateUserProfileIdentity()

		return UserProfile(
			id = coreApp.generatedUUID,
			festival = Api.festival(context),
			edition = Api.edition(context),
			childEdition = Api.childEdition(context) ?: Api.edition(context),
			installation = installation,
			permission = permission,
			notification = notification,
			favourites = favourites,
			identity = identity
		)
	}

	/**
	 * Null when nobody is signed in, so the profile is sent without identity data.
	 */
	private fun generateUserProfileIdentity(): UserProfile.Identity? {
		val identity = IdentityProviderManager.getInstance().currentIdentity
		return identity?.let {
			UserProfile.Identity(
				sub = identity.id,
				identity_provider = identity.identityProvider,
				firstname = identity.firstName,
				lastname = identity.lastName,
				email = identity.email,
				phone = identity.phoneNumber,
				email_optin = identity.emailMarketingOptIn,
				phone_optin = identity.phoneMarketingOptIn
			)
		}
	}

	private fun generateUserProfileFavourites(
		coreApp: CoreApp
	): UserProfile.Favourites {
		val favoritesProvider = DataProviders.from(coreApp).get(FavoritesDataProvider::class.java)

		// Ids are stored as strings; any that do not parse as Int are dropped, e.g. ["12", "x"]
		// becomes [12].
		val favoriteArtistIds = favoritesProvider.favoriteArtistIds.mapNotNull { it.toIntOrNull() }
		val bookmarkedPerformanceIds = favoritesProvider.bookmarkedPerformanceIds.mapNotNull { it.toIntOrNull() }
		val bookmarkedPoiIds = favoritesProvider.bookmarkedPoiIds.mapNotNull { it.toIntOrNull() }

		return UserProfile.Favourites(
			favouritePerformers = favoriteArtistIds,
			bookmarkedPerformances = bookmarkedPerformanceIds,
			bookmarkedPois = bookmarkedPoiIds,
			boughtExperiences = emptyList()
		)
	}

	private fun generateUserProfileNotification(
		coreApp: CoreApp
	): UserProfile.Notification {
		// Both fields are null when coreApp has no amazonSnsManager.
		return UserProfile.Notification(
			pushToken = coreApp.amazonSnsManager?.getToken(coreApp),
			snsService = coreApp.amazonSnsManager?.platformEndpointArn
		)
	}

	private fun generateUserProfilePermission(
		coreApp: CoreApp
	): UserProfile.Permission {
		val hasForegroundLocation = ContextCompat.checkSelfPermission(
			context,
			Manifest.permission.ACCESS_FINE_LOCATION
		) == PackageManager.PERMISSION_GRANTED

		return UserProfile.Permission(
			notification = NotificationManagerCompat.from(context).areNotificationsEnabled(),
			foregroundLocation = hasForegroundLocation,
			backgroundLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContextCompat.checkSelfPermission(
					context,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION
				) == PackageManager.PERMISSION_GRANTED
			} else hasForegroundLocation,
			camera = ContextCompat.checkSelfPermission(
				context,
				Manifest.permission.CAMERA
			) == PackageManager.PERMISSION_GRANTED,
			bluetooth = ContextCompat.checkSelfPermission(
				context,
				Manifest.permission.BLUETOOTH
			) == PackageManager.PERMISSION_GRANTED
		)
	}

	private fun generateUserProfileInstallation(
		coreApp: CoreApp
	): UserProfile.Installation {
		return UserProfile.Installation(
			platform = "android",
			language = coreApp.currentLocale,
			timeZone = TimeZone.getDefault().id,
			osVersion = Build.VERSION.RELEASE,
			version = try {
				context.packageManager.getPackageInfo(context.packageName, 0).versionName
			} catch (e: Exception) {
				""
			},
			versionCode = context.getString(R.string.app_git_sha1)
		)
	}
}
