/*
 * Builds the AWS credentials provider that the S3 transfer code signs its requests with, taking
 * the Cognito settings from Constants.
 */
package com.mivovex.s3_transfer_manager;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

public class Util {

    /** Credentials from the Cognito identity pool of Constants, cached on the device. */
    public static CognitoCachingCredentialsProvider getCredProvider(Context context) {
        // A new provider is built on each call, and the region is fixed to US_EAST_1.
        return new CognitoCachingCredentialsProvider(context, Constants.AWS_ACCOUNT_ID,
                Constants.COGNITO_POOL_ID, Constants.COGNITO_ROLE_UNAUTH,
                Constants.COGNITO_ROLE_AUTH, Regions.US_EAST_1);
    }
}
