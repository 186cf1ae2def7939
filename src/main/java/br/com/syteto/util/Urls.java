/*
 * Fixed service endpoints, image locations and package names used across the app. LOGIN_USER and
 * AWS_URL are built by appending a path to a base, so those bases must keep their trailing slash.
 * LOGIN_INTEGRATED_URL ends in an open query parameter: Token appends the URL-encoded login, then
 * "&token=" and the encoded token.
 */
package br.com.syteto.util;

public class Urls {
	public static final String BASE_URL = "https://www.portal.example/viurecado/service.svc/";  
	public static final String LOGIN_USER = BASE_URL + "login/";
	public static final String IMAGES_URL = "https://www.portal.example/images/";
	public static final String PROFILE_URL = "https://www.portal.example/images/perfil/";
	public static final String NO_PHOTO = "https://www.portal.example/images/no-photo.png?width=64";
	public static final String LOGIN_INTEGRATED_URL = "https://www.portal.example/login.aspx?u=";
	public static final String APP_URL = "viurecado/";
	public static final String AWS_URL = "https://s3.amazonaws.com/" + APP_URL;
	public static final String PACKAGENAME = "br.com.evdefen";
	public static final String PACKAGENAMEICON = "br.com.syteto";
}
