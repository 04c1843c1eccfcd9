/*
 * A read-only song record: number, title and lyric have getters but no setters, so only code in
 * this package can assign them.
 */
package jallenor.app.esong31.Model;

public class SongData
{
	int no;
	String title;
	String lyric;

	public int getNo()
	{
		return no;
	}

	public String getTitle()
	{
		return title;
	}

	public String getLyric()
	{
		return lyric;
	}

	@Override
	public String toString()
	{
		return "SongData{" +
			"no=" + no +
			", title='" + title + '\'' +
			", lyric='" + lyric + '\'' +
			'}';
	}
}
