package com.almevel.util

import android.util.Log
import java.util.Locale
import java.util.regex.Pattern

/**
 * Uri String helper to simplify the Application/Command Program String
 */
class UriHelper {

    companion object {

        private const val TAG = "UriHelper"

        const val PREFIX_APPLICATION_SCHEME = "application://"
        const val PREFIX_COMMAND_SCHEME = "command://"
        const val PREFIX_INTENT_SCHEME = "intent://"
        const val LAUNCH_FLAGS_SCHEME = ";launchFlags="

        private fun startsWithIgnoreCase(
            stringValue: String,
            startWithValue: String
        ): Boolean {

            val stringValueUpperCase = stringValue.uppercase(Locale.getDefault())
            val startWithValueUpperCase = startWithValue.uppercase(Locale.getDefault())

            return stringValueUpperCase.startsWith(startWithValueUpperCase)
        }

        /**
         * Return the Scheme of the URI if it is of types : application, command or intent
         *
         * @param uri [String]
         * @return [String]
         */
        fun getCustomSchemeIfUriContains(uri: String): String {

            // Returns the lowercase constant, not the input's own casing, or an empty string when
            // none of the three prefixes match. The prefixes exclude each other, so at most one
            // applies.
            var result = ""

            if (startsWithIgnoreCase(uri, PREFIX_APPLICATION_SCHEME))
                result = PREFIX_APPLICATION_SCHEME
            else if (startsWithIgnoreCase(uri, PREFIX_COMMAND_SCHEME))
                result = PREFIX_COMMAND_SCHEME
            else if (startsWithIgnoreCase(uri, PREFIX_INTENT_SCHEME))
                result = PREFIX_INTENT_SCHEME

            return result
        }

        /**
         * Return the URI without any Scheme
         *
         * @param uri [String]
         * @return [String]
         */
        fun getUriWithoutCustomScheme(uri: String): String {

            var result = uri

            if (startsWithIgnoreCase(uri, PREFIX_APPLICATION_SCHEME))
                // Only the leading scheme is cut, whatever its case.
                result = result.substring(PREFIX_APPLICATION_SCHEME.length)

            // Every test reads the original uri, not result, so at most one prefix is removed.
            if (startsWithIgnoreCase(uri, PREFIX_COMMAND_SCHEME))
                result = result.substring(PREFIX_COMMAND_SCHEME.length)

            if (startsWithIgnoreCase(uri, PREFIX_INTENT_SCHEME))
                result = result.substring(PREFIX_INTENT_SCHEME.length)

            return result.trim()
        }

        /**
         * Integer.decode takes decimal, 0x or # hex, leading-0 octal and a sign. Any other text,
         * including surrounding spaces or an empty piece, yields 0 after a debug log.
         */
        private fun decodeFlagFromString(launchFlag: String): Int {

            var result = 0

            try {
                result = Integer.decode(launchFlag)
            } catch (e: Exception) {
                Log.d(TAG, "decodeFlag - error: " + e.message)
            }

            return result
        }

        /**
         * Return the Launch Flags from the Uri with format application:/<package>/<Activity>;launchFlags=<value>;....
         *
         * @param applicationUri [String]
         * @return [Int]
         */
        fun getLaunchFlagsFromApplicationUri(applicationUri: String): Int {

            val applicationUpperCase = applicationUri.uppercase(Locale.getDefault())

            // Uses the last occurrence, matched case-insensitively. A match at index 0 is treated
            // like no match, which leaves the result 0.
            var flagsStartPosition = applicationUpperCase.lastIndexOf(
                LAUNCH_FLAGS_SCHEME.uppercase(Locale.getDefault())
            )

            Log.d(
                TAG,
                "getLaunchFlagsFromApplicationUri: $applicationUri - Flags position: $flagsStartPosition"
            )

            var flagValue = 0

            if (flagsStartPosition > 0) {

                flagsStartPosition += LAUNCH_FLAGS_SCHEME.length

                // The value is cut from the original string and ends at the next ';', if any.
                val flag = applicationUri.substring(flagsStartPosition).substringBefore(';')

                Log.d(
                    TAG,
                    "getLaunchFlagsFromApplicationUri: $applicationUri - Flags value: $flag"
                )

                if (flag.contains("|")) {

                    // Pieces are decoded one by one and added, not ORed, and trailing empty pieces
                    // from a final '|' are dropped. For example, "0x10000000|0x4000000" gives
                    // 0x10000000 + 0x4000000 = 0x14000000.
                    val multiFlags = flag.split(Pattern.quote("|").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    Log.d(
                        TAG,
                        "getLaunchFlagsFromApplicationUri: $applicationUri - multiFlags length: ${multiFlags.size} |"
                    )

                    for (i in multiFlags.indices) {

                        val value = decodeFlagFromString(multiFlags[i])

                        Log.d(
                            TAG,
                            "getLaunchFlagsFromApplicationUri: $applicationUri - Flags value: $value"
                        )

                        flagValue += value
                    }
                }
                else
                    flagValue = decodeFlagFromString(flag)

                Log.d(
                    TAG,
                    "getLaunchFlagsFromApplicationUri: $applicationUri - Flags real value: $flagValue"
                )
            }

            return flagValue
        }

        /**
         * Remove any LaunchFlag from the Application Uri
         *
         * @param applicationUri [String]
         * @return [String]
         */
        fun getApplicationWithoutLaunchFlags(applicationUri: String): String {

            val applicationUpperCase = applicationUri.uppercase(Locale.getDefault())

            val flagsStartPosition = applicationUpperCase.lastIndexOf(
                LAUNCH_FLAGS_SCHEME.uppercase(Locale.getDefault())
            )

            Log.d(
                TAG,
                "getApplicationWithoutLaunchFlags: $applicationUri - Flags position: $flagsStartPosition"
            )

            var urlWithoutFlags = applicationUri
            if (flagsStartPosition > 0)
                // Everything from the last ;launchFlags= onward is dropped, including any later
                // ;-separated parts, and the result is not trimmed. A match at index 0 leaves the
                // input unchanged.
                urlWithoutFlags = applicationUri.substring(0 , flagsStartPosition)

            return urlWithoutFlags
        }
    }
}
