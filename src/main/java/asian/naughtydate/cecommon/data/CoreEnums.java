/*
 * Groups the coded enums of the data layer, where each constant carries a fixed int returned by
 * val(). Most of them map an int back through a static valueOf(int) built on find, which throws
 * IllegalArgumentException for an unknown code. VipLevel falls back to None instead, and
 * SessionStatus, AppVersion, PayWay and TopMessageBarType have no int lookup at all.
 * HeartMoveStatus values are bit flags that isMutualHeartMove tests together.
 */
package asian.naughtydate.cecommon.data;

/**
 * The enums shared by the client and the server. val() is the int sent on the wire (ServerParams
 * sends a CodedValue as its val()) and stored in the database; valueOf(int) turns it back.
 */
public final class CoreEnums {

	/**
	 * A private constructor, because the class only holds the nested enums and find.
	 */
	private CoreEnums() {
	}

	/**
	 * Scans the constants in declaration order and returns the first whose val() matches, so codes
	 * must stay unique within an enum; find(Gender.class, 2) returns Female, while
	 * find(Gender.class, 0) throws.
	 */
	private static <E extends Enum<E> & CodedValue> E find(Class<E> type, int value) {
		for (E e : type.getEnumConstants()) {
			if (e.val() == value) {
				return e;
			}
		}
		throw new IllegalArgumentException("no " + type.getSimpleName() + " with value " + value);
	}

	public enum Gender implements CodedValue {
		Male(1), Female(2);

		private final int value;

		Gender(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}

		/**
		 * Overloads the built-in valueOf(String), which looks constants up by name rather than by
		 * code.
		 */
		public static Gender valueOf(int value) {
			return find(Gender.class, value);
		}
	}

	/** Ordered: a higher value is a higher level. */
	public enum VipLevel implements CodedValue {
		None(0), MessageVip(1), DiamondVip(2), TopVip(3);

		private final int value;

		VipLevel(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}

		/** An unknown level is None. */
		public static VipLevel valueOf(int value) {
			// An unknown code such as 5 becomes None.
			for (VipLevel level : values()) {
				if (level.value == value) {
					return level;
				}
			}
			return None;
		}

		/**
		 * Compares only the raw number, so it works directly on server ints: isVip(2) is true,
		 * isVip(0) false, and any positive code counts.
		 */
		public static boolean isVip(int value) {
			return value > None.value;
		}
	}

	public enum CloudObjectType implements CodedValue {
		HeadPhoto(1), PrivatePhoto(2), Recording(3), ChatPhoto(4), ChatRecording(5), BodyShowPhoto(6), BodyShowRecording(7);

		private final int value;

		CloudObjectType(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}

		public static CloudObjectType valueOf(int value) {
			return find(CloudObjectType.class, value);
		}
	}

	public enum MessageContentType implements CodedValue {
		Txt(0), Photo(1), Recording(2), Private(3), ReadNotify(4), MultiQuestionJson(5), MultiQuestionAnswerJson(6), SingleQuestionJson(7);

		private final int value;

		MessageContentType(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}

		public static MessageContentType valueOf(int value) {
			return find(MessageContentType.class, value);
		}
	}

	/**
	 * ChatMessageManager keeps 4 buckets indexed by val() and MessageManager 15 sessions indexed by
	 * val() + 10, so the types the server sends are 0..4 and the local session kinds are negative.
	 */
	public enum MessageBehaviorType implements CodedValue {
		Chat(0), Visitor(1), Gift(2), HeartMove(3), Recommend(4),
		/**
		 * Negative codes keep the local kinds apart from the server's 0..4; with the +10 offset,
		 * MutualLove maps to session index 6 and Recommend to 14.
		 */
		SayHi(-1), SayHiChat(-2), Block(-3), MutualLove(-4);

		private final int value;

		MessageBehaviorType(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}

		public static MessageBehaviorType valueOf(int value) {
			return find(MessageBehaviorType.class, value);
		}
	}

	/** Unread sorts before read. */
	public enum DBReaded implements CodedValue {
		/**
		 * Codes run -1, 0, 1 in declaration order, so ordinal() is val() + 1 and the two are not
		 * interchangeable.
		 */
		NotExist(-1), NotRead(0), Readed(1);

		private final int value;

		DBReaded(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}

		public static DBReaded valueOf(int value) {
			return find(DBReaded.class, value);
		}
	}

	public enum SessionStatus implements CodedValue {
		/**
		 * With no int lookup here, a raw int maps back only by comparing it with val().
		 */
		Normal(0), NewReply(1), OtherReaded(2), QuestionNotAnswered(3);

		private final int value;

		SessionStatus(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}
	}

	/** Bits OR-ed into the SessionStatus of a heart-move session. */
	public enum HeartMoveStatus implements CodedValue {
		HeartMove(1), BeenHeartMoved(2);

		private final int value;

		HeartMoveStatus(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}

		public static boolean isMutualHeartMove(int status) {
			// both is 1 | 2 = 3; a status of 3 or 7 is mutual, since other bits are ignored, while
			// 1 or 2 alone is not.
			int both = HeartMove.value | BeenHeartMoved.value;
			return (status & both) == both;
		}
	}

	public enum InterceptItemEnum implements CodedValue {
		Income(1), Height(2), Education(3), Work(4), Nickname(5), HeadIcon(6);

		private final int value;

		InterceptItemEnum(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}

		public static InterceptItemEnum valueOf(int value) {
			return find(InterceptItemEnum.class, value);
		}
	}

	public enum AppVersion implements CodedValue {
		/**
		 * The codes 3, 6 and 7 have gaps, so ordinal() cannot replace val().
		 */
		Version_C(3), Version_F(6), Version_G(7);

		private final int value;

		AppVersion(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}
	}

	public enum PayWay implements CodedValue {
		GooglePay(1);

		private final int value;

		PayWay(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}
	}

	public enum TopMessageBarType implements CodedValue {
		PayFail(1);

		private final int value;

		TopMessageBarType(int value) {
			this.value = value;
		}

		@Override
		public int val() {
			return value;
		}
	}
}
