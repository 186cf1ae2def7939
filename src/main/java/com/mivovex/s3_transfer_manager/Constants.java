/*
 * Groups fixed AWS account, S3 bucket and Cognito identity pool settings as static string
 * constants that are readable without creating an instance.
 */
package com.mivovex.s3_transfer_manager;

public class Constants {
    public static final String AWS_ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
    public static final String BUCKET_NAME = "viurecado";
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
    /**
     * Authenticated and unauthenticated roles are kept as separate constants, one for each kind of
     * Cognito identity.
     */
    public static final String COGNITO_ROLE_AUTH = "YOUR_COGNITO_AUTH_ROLE_ARN";
    public static final String COGNITO_ROLE_UNAUTH = "YOUR_COGNITO_UNAUTH_ROLE_ARN";
}
