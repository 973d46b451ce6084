package com.tnkfactory.ad.pub.type;

/**
 * 광고 관련 열거형들을 정의한다.
 */
final class AdTypes {

    /**
     * 광고 지면의 종류를 정의한다.<br>
     * - INTERSTITIAL: 전면<br>
     * - INLINE: 인라인<br>
     */
    public enum  AdType {
        INTERSTITIAL	("interstitial"),
        INLINE			("inline");

		private final String label;

		AdType(String label) {
			this.label = label;
		}

		/**
		 * Concatenation and logging yield the lowercase label, e.g. "interstitial", not the
		 * constant name.
		 */
		@Override
		public final String toString() {
			return label;
		}
    }

    /**
     * 액션의 종류를 정의한다.<br>
     * - ACTION: 액션<br>
     * - URL: URL<br>
     */
	public enum ActionType {
		ACTION	("action"),
		URL		("url");

		ActionType(String type) { this.type = type; }
		final String type;
	}

	/**
	 * 뷰에서 발생 가능한 동작을 정의한다.<br>
	 * - CLOSE: 닫기<br>
	 * - OPEN: 열기<br>
	 * - PLAY_VIDEO: 동영상 재생<br>
	 */
	public enum ViewAction {
		CLOSE		("close"),
		OPEN		("open"),
		/**
		 * This type string is camel case, unlike the upper-case constant name.
		 */
		PLAY_VIDEO	("playVideo");
		ViewAction(String type) { this.type = type; }
		final String type;
	}
}
