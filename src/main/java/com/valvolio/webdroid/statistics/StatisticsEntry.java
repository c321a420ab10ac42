/*
 * Groups the data types and constants shared by the statistics code: a per-action counter record,
 * numeric action ids, per-MIME transfer totals and the JSON field names used when storing or
 * sending statistics. Implementing the interface, as StatsReporter does, makes the nested types
 * and constants usable without qualification.
 */
package com.valvolio.webdroid.statistics;

public interface StatisticsEntry {
	class Action_Entry {
		public Action_Entry() {
		}

		/**
		 * Arguments are assigned in order; create_dir goes to action_id_new.
		 */
		public Action_Entry(int upload, int download, int play_music,
				int play_video, int getgallery, int copy, int cut, int rename,
				int create_dir, int delete, int install, int read) {
			this.action_id_upload = upload;
			this.action_id_download = download;
			this.action_id_play_music = play_music;
			this.action_id_play_video = play_video;
			this.action_id_getgallery = getgallery;
			this.action_id_copy = copy;
			this.action_id_cut = cut;
			this.action_id_rename = rename;
			this.action_id_new = create_dir;
			this.action_id_delete = delete;
			this.action_id_install = install;
			this.action_id_read = read;
		}

		public int action_id_upload;
		public int action_id_download;
		public int action_id_play_music;
		public int action_id_play_video;
		public int action_id_getgallery;
		public int action_id_copy;
		public int action_id_cut;
		public int action_id_rename;
		public int action_id_new;
		public int action_id_delete;
		public int action_id_install;
		public int action_id_read;
	}

	interface Action_id {
		/**
		 * Ids 1 to 12 count user actions; 13 and 14 accumulate byte totals of uploads and
		 * downloads.
		 */
		public static final int ACTION_ID_UPLOAD = 1;
		public static final int ACTION_ID_DOWNLOAD = 2;

		public static final int ACTION_ID_PLAY_MUSIC = 3;
		public static final int ACTION_ID_PLAY_VIDEO = 4;
		public static final int ACTION_ID_GETGALLERY = 5;
		public static final int ACTION_ID_COPY = 6;
		public static final int ACTION_ID_CUT = 7;
		public static final int ACTION_ID_RENAME = 8;

		public static final int ACTION_ID_NEW = 9;
		public static final int ACTION_ID_DELETE = 10;

		public static final int ACTION_ID_INSTALL = 11;
		public static final int ACTION_ID_READTEXT = 12;

		public static final int ACTION_ID_UPLOAD_SIZE = 13;
		public static final int ACTION_ID_DOWNLOAD_SIZE = 14;
		/**
		 * Exclusive upper bound: StatsReporter writes only ids 1 through 14 when saving.
		 */
		public static final int MAX_MENU_ID = 15;
	}

	/**
	 * Totals for one MIME type: file counts in up_count and dl_count, byte sizes in up_size and
	 * down_size.
	 */
	class File_count {
		public int up_count;
		public int dl_count;

		public String mimeType;
		public long up_size;
		public long down_size;

		public File_count(String mimeType, int up_count, int dl_count,
						  long up_size, long down_size) {
			this.mimeType = mimeType;
			this.up_count = up_count;
			this.dl_count = dl_count;
			this.up_size = up_size;
			this.down_size = down_size;
		}
	}

	interface Jsn {
		/**
		 * Keys of the JSON objects: Id and Cc form one stored event; Mime, Down, Up, UpSize and
		 * DownSize form one file-count entry.
		 */
		public static final String req_code = "Code";
		public static final String req_Mcode = "MCode";
		public static final String req_events = "Events";
		public static final String req_eventId = "Id";
		public static final String req_eventCount = "Cc";

		public static final String req_refere = "Referrer";
		public static final String req_data = "Data";
		public static final String req_mime = "Mime";
		public static final String req_down = "Down";
		public static final String req_up = "Up";
		public static final String req_up_size = "UpSize";
		public static final String req_down_size = "DownSize";
	}
}
