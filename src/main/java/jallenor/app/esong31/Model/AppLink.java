/*
 * Holds an app's image and Android URL as public fields, with a debug string.
 */
package jallenor.app.esong31.Model;

public class AppLink
{
	public String image;
	public String android_url;

	@Override
	public String toString()
	{
		return "AppLink{" +
				"image='" + image + '\'' +
				", android_url='" + android_url + '\'' +
				'}';
	}
}
