/*
 * Persisted description of a training action, extending LeanEntity so it carries the identify
 * string that ActionLog uses to find it. Each media item (video, loop video, background music,
 * name) has a URL with a size and an MD5 field, while the image has a URL and an MD5 but no size.
 * The class only stores these values and does no checking or downloading of its own.
 */
package cc.dorrario.db.entity;

@SuppressWarnings("serial")
public class Action extends LeanEntity{
	
	/**
	 * Sugar builds records through the no-argument constructor, so it must stay.
	 */
	public Action(){
	}
	
	private int gender;
	private int level;
	
	/**
	 * Sizes are int, so a value above Integer.MAX_VALUE, about 2 GB, cannot be held.
	 */
	private int videoSize;
	
	private String videoUrl;

	private int bgmSize;
	
	private String bgmUrl;
	
	private int nameSize;
	
	private String nameUrl;
	
	public int getLoopVideoSize() {
		return loopVideoSize;
	}

	public void setLoopVideoSize(int loopVideoSize) {
		this.loopVideoSize = loopVideoSize;
	}

	/**
	 * Reads the same loopVideoUrl field as getLoopVideoUrl; the two getter and setter pairs are
	 * interchangeable.
	 */
	public String getLoopVideo() {
		return loopVideoUrl;
	}

	public void setLoopVideo(String loopVideo) {
		this.loopVideoUrl = loopVideo;
	}

	private int loopVideoSize;
	private String loopVideoUrl;
	
	/**
	 * The MD5 fields are plain strings set from outside; nothing here compares them with any
	 * downloaded data.
	 */
	private String loopVideoMd5;
	
	private String imageMd5;
	
	public String getLoopVideoMd5() {
		return loopVideoMd5;
	}

	public void setLoopVideoMd5(String loopVideoMd5) {
		this.loopVideoMd5 = loopVideoMd5;
	}

	public String getImageMd5() {
		return imageMd5;
	}

	public void setImageMd5(String imageMd5) {
		this.imageMd5 = imageMd5;
	}

	public String getVideoMd5() {
		return videoMd5;
	}

	public void setVideoMd5(String videoMd5) {
		this.videoMd5 = videoMd5;
	}

	public String getBgmMd5() {
		return bgmMd5;
	}

	public void setBgmMd5(String bgmMd5) {
		this.bgmMd5 = bgmMd5;
	}

	public String getNameMd5() {
		return nameMd5;
	}

	public void setNameMd5(String nameMd5) {
		this.nameMd5 = nameMd5;
	}

	private String videoMd5;
	
	private String bgmMd5;
	
	private String nameMd5;
	
	private String name;

	private float sigma;
	
	private int position;
	
	private int detailPosition;

	private String imageUrl;

	private int type;

	/**
	 * ColumnKeys.isExamColumn derives its column name from this field's name, so renaming the
	 * field changes the column the queries must use.
	 */
	private boolean isExam;
	
	private int unit;
	private int videoLoopTimes;
	
	public float getSigma() {
		return sigma;
	}

	public void setSigma(float sigma) {
		this.sigma = sigma;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getDetailPosition() {
		return detailPosition;
	}

	public void setDetailPosition(int detailPosition) {
		this.detailPosition = detailPosition;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExam() {
		return isExam;
	}

	public void setIsExam(boolean isExam) {
		this.isExam = isExam;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getBgmUrl() {
		return bgmUrl;
	}

	public void setBgmUrl(String bgmUrl) {
		this.bgmUrl = bgmUrl;
	}

	public String getNameUrl() {
		return nameUrl;
	}

	public void setNameUrl(String nameUrl) {
		this.nameUrl = nameUrl;
	}

	public int getBgmSize() {
		return bgmSize;
	}

	public void setBgmSize(int bgmSize) {
		this.bgmSize = bgmSize;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getNameSize() {
		return nameSize;
	}

	public void setNameSize(int nameSize) {
		this.nameSize = nameSize;
	}
	
	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getVideoLoopTimes() {
		return videoLoopTimes;
	}

	public void setVideoLoopTimes(int videoLoopTimes) {
		this.videoLoopTimes = videoLoopTimes;
	}

	/**
	 * Same field as getLoopVideo, so a value set through setLoopVideo is read here too.
	 */
	public String getLoopVideoUrl() {
		return loopVideoUrl;
	}

	public void setLoopVideoUrl(String loopVideoUrl) {
		this.loopVideoUrl = loopVideoUrl;
	}
	
}
