package jallenor.app.esong31.Model;

/**
 * Plain holder with public fields; either may be null, and toString then prints "null".
 */
public class AppLink
{
	public String image_9578;
	public String android_url;

	@Override
	public String toString()
	{
		return "AppLink{" +
				"image_9578='" + image_9578 + '\'' +
				", android_url='" + android_url + '\'' +
				'}';
	}
}
