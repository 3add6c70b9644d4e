/*
 * Answers Media3 DRM key and provisioning requests on behalf of the player. executeKeyRequest maps
 * the scheme UUID to a key system and blocks on fetchLicense. fetchLicense either builds a
 * ClearKey JWK set locally or assembles a POST from the DRM configuration and the key request. A
 * content protection integration, cached per key system, may rewrite that request or answer it
 * outright before performHttpRequest sends it through the network client, and it may replace the
 * response body afterwards. Errors from the HTTP path are rethrown as MediaDrmCallbackException
 * carrying a DataSpec rebuilt from the request.
 */
package com.valsafen.android.internal.drm

import android.net.Uri
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.source.drm.ClearkeyKeySystemConfiguration
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.internal.contentprotection.LicenseHttpResponse
import com.valsafen.android.internal.contentprotection.integration.ContentProtectionIntegrationProvider
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.media3.DataSpecCustomData
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.util.UUID

internal class TheoMediaDrmCallback(
  private val network: NetworkClient,
  private val drmConfiguration: DRMConfiguration?,
  private val contentProtectionIntegrationInitProvider: ContentProtectionIntegrationProvider
): MediaDrmCallback {

  /**
   * Holds one integration per key system for the life of this callback. A null result is stored as
   * well, and containsKey tells it apart from a missing entry, so a build that yields null is not
   * attempted again.
   */
  private val contentProtectionIntegrations = mutableMapOf<KeySystemId, ContentProtectionIntegration?>()

  /**
   * Resolves the key system configuration, then returns local ClearKey keys, an integration's
   * completed response, or the HTTP response body, in that order of precedence.
   */
  suspend fun fetchLicense(keySystemId: KeySystemId, keyRequest: ExoMediaDrm.KeyRequest): ByteArray {
    val keySystemConfig = drmConfiguration?.let {
      DrmHelpers.getKeySystemConfiguration(it, keySystemId)
    }

    // Clear key configurations with inline keys are answered locally with a JWK set
    if (keySystemConfig is ClearkeyKeySystemConfiguration && !keySystemConfig.keys.isNullOrEmpty()) {
      // Each inline key becomes a symmetric JWK, so two keys yield
      // {"keys":[{"kty":"oct","kid":…,"k":…},{…}]}.
      val keys = keySystemConfig.keys.map {
        buildMap<String, Any> {
          put("kty", "oct")
          put("kid", it.id)
          put("k", it.value)
        }
      }
      val contextMap = mapOf("keys" to keys)
      val jsonResponse = JSONObject(contextMap)
      return jsonResponse.toString().encodeToByteArray()
    }

    // An empty configured URL counts as absent and falls back to the URL in the key request; if
    // that is empty too, the request is rejected.
    var url = keySystemConfig?.licenseAcquisitionURL?.takeIf { it.isNotEmpty() }
      ?: keyRequest.licenseServerUrl
    if (url.isEmpty()) {
      throw DrmHelpers.MediaDrmCallbackException(IllegalStateException("No license URL"))
    }

    // PlayReady licenses are requested as a SOAP XML call; other key systems send the raw
    // challenge bytes.
    val headers = when (keySystemId) {
      KeySystemId.PLAYREADY -> mutableMapOf(
        "Content-Type" to "text/xml",
        "SOAPAction" to "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense",
      )
      else -> mutableMapOf("Content-Type" to "application/octet-stream")
    }
    // Configured headers are applied after the defaults, so a configured Content-Type replaces the
    // default one.
    keySystemConfig?.let { headers.putAll(it.headers) }
    // Add query parameters
    val queryParameters = mutableMapOf<String, String>()
    drmConfiguration?.queryParameters?.let { queryParameters.putAll(it) }
    // Key-system parameters overwrite global ones with the same name. With url ?a=1&b=2, global
    // b=3 and key-system c=4, the result is ?a=1&b=3&c=4.
    keySystemConfig?.let { queryParameters.putAll(it.queryParameters) }
    if (queryParameters.isNotEmpty()) {
      val parsedUrl = Uri.parse(url)
      // getQueryParameter returns only the first value, so a name repeated in the URL collapses to
      // one entry.
      val mergedQueryParameters = parsedUrl.queryParameterNames.mapNotNull {name ->
        parsedUrl.getQueryParameter(name)?.let {
          name to it
        }
      }.toMap().toMutableMap()
      mergedQueryParameters.putAll(queryParameters)
      val uriBuilder = parsedUrl.buildUpon()
      // The query is rebuilt from the merged map so that names already in the URL are not appended
      // twice.
      uriBuilder.clearQuery()
      mergedQueryParameters.forEach {
        uriBuilder.appendQueryParameter(it.key, it.value)
      }
      url = uriBuilder.toString()
    }
    var mediaDrmRequest = Request(url)
    mediaDrmRequest.method = RequestMethod.POST
    mediaDrmRequest.headers = headers
    mediaDrmRequest.body = keyRequest.data
    // A CUSTOM integration without an id yields no integration. Otherwise the integration is taken
    // from the cache or built once for this key system.
    val contentProtectionIntegration = drmConfiguration?.let { drmConfig ->
      val integrationId = when (drmConfig.integration) {
        DRMIntegrationId.CUSTOM -> {
          // Custom integration is enabled but id was not provided
          if (drmConfig.customIntegrationId == null) return@let null
          drmConfig.customIntegrationId
        }

        else -> drmConfig.integration.integrationId
      }
      if (contentProtectionIntegrations.containsKey(keySystemId)) {
        contentProtectionIntegrations[keySystemId]
      } else {
        val builtIntegration = contentProtectionIntegrationInitProvider.buildContentProtectionIntegration(
          integrationId,
          keySystemId,
          drmConfig
        )
        contentProtectionIntegrations[keySystemId] = builtIntegration
        builtIntegration
      }
    }
    if (contentProtectionIntegration != null) {
      // The integration either hands back a possibly modified request to send, or a finished
      // response that is returned at once without any HTTP call.
      val lrrResult = DrmHelpers.runWithLicenseRequestCallback {
        contentProtectionIntegration.onLicenseRequest(mediaDrmRequest, it)
      }
      when (lrrResult) {
        is LicenseRequestOutcome.RetryOutcome -> mediaDrmRequest = lrrResult.request
        is LicenseRequestOutcome.CompletedOutcome -> return lrrResult.response
      }
    }
    val response = performHttpRequest(mediaDrmRequest, DrmHelpers.getLicenseRequestSubType(keySystemId))
    var body: ByteArray? = response.body
    if (body != null) {
      // ClearKey server responses are adapted before being returned.
      if (keySystemId == KeySystemId.CLEAR_KEY) {
        body = ClearKeyResponseAdapter.adjustClearKeyResponseData(body)
      }
    }
    // The integration receives the whole response object, and whatever it returns replaces body.
    if (contentProtectionIntegration != null) {
      body = DrmHelpers.runWithLicenseResponseCallback<ByteArray?> {
        contentProtectionIntegration.onLicenseResponse(response, it)
      }
    }
    // A null body falls back to the raw response body, then to an empty array.
    return body ?: response.body ?: ByteArray(0)
  }

  override fun executeKeyRequest(uuid: UUID, keyRequest: ExoMediaDrm.KeyRequest): ByteArray {
    val keySystemId = DrmHelpers.keySystemFromUuid(uuid) ?: throw DrmHelpers.MediaDrmCallbackException(IllegalStateException("Unsupported key system with UUID=$uuid"))
    // MediaDrmCallback is synchronous, so the suspend fetch blocks the calling thread until it
    // finishes.
    return runBlocking { fetchLicense(keySystemId, keyRequest) }
  }

  override fun executeProvisionRequest(
    uuid: UUID,
    provisionRequest: ExoMediaDrm.ProvisionRequest
  ): ByteArray {
    val keySystemId = DrmHelpers.keySystemFromUuid(uuid) ?: throw DrmHelpers.MediaDrmCallbackException(IllegalStateException("Unsupported key system with UUID=$uuid"))
    // The provisioning payload is decoded as UTF-8 and sent as the signedRequest query parameter.
    // The POST itself has no body.
    val certificateUri: Uri =
      Uri.parse(provisionRequest.defaultUrl)
        .buildUpon()
        .appendQueryParameter(
          "signedRequest",
          Util.fromUtf8Bytes(provisionRequest.data))
        .build()
    return runBlocking {
      val cRequest = Request(certificateUri.toString())
      cRequest.method = RequestMethod.POST
      val response = performHttpRequest(cRequest, DrmHelpers.getCertificateRequestSubType(keySystemId))
      response.body!!
    }
  }

  /**
   * Sends the request as content-protection traffic and returns the full response for a 2xx
   * status. Any failure, whether from opening the request, a non-2xx status or reading the body,
   * is rethrown as MediaDrmCallbackException.
   */
  suspend fun performHttpRequest(mediaDrmRequest: Request, mediaDrmRequestType: RequestSubType): LicenseHttpResponse
  {
    var resultUri: Uri? = Uri.parse(mediaDrmRequest.url)
    var responseHeaders: Map<String, String> = emptyMap()
    network.createInterceptableRequest(
      mediaDrmRequest.method.name,
      URL(resultUri.toString()),
      mediaDrmRequest.headers,
      mediaDrmRequest.body,
      RequestType.CONTENT_PROTECTION,
      mediaDrmRequestType
    ).use { request ->
      try {
        val response = request.open()
        // Updated from the response so that the error path reports the URL that actually answered;
        // if open fails, it stays the request URL.
        resultUri = Uri.parse(response.url.toString())
        responseHeaders = response.headers
        val statusCode = response.status
        val statusText = response.statusText
        // Thrown inside the try, so a bad status is wrapped below exactly like a transport error.
        if (statusCode !in 200..<300) {
          throw IOException("Error during HTTP request - status: $statusCode, statusText: $statusText")
        }
        val responseBody = response.getBody()
        return LicenseHttpResponse(
          mediaDrmRequest,
          resultUri.toString(),
          statusCode,
          statusText ?: "",
          responseHeaders,
          responseBody
        )
      } catch (e: Exception) {
        // Rebuilt from the request so that the exception describes what was sent.
        val dataSpec = DataSpec.Builder()
          .setUri(Uri.parse(mediaDrmRequest.url))
          .setHttpRequestHeaders(mediaDrmRequest.headers)
          .setHttpMethod(DrmHelpers.toDataSpecHttpMethod(mediaDrmRequest.method))
          .setHttpBody(mediaDrmRequest.body)
          .setCustomData(DataSpecCustomData(3))
          .build()
        // The exception expects multi-valued headers, so each value is wrapped in a single-element
        // list.
        val responseHeadersMap = responseHeaders.mapValues { listOf(it.value) }
        val exception =  MediaDrmCallbackException(
          dataSpec, resultUri, responseHeadersMap, 0, e)
        throw exception
      }
    }
  }
}
