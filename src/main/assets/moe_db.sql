-- Makes src/main/assets/moe_db, the database that MoeDBHelper copies on the first start:
--   rm -f src/main/assets/moe_db && sqlite3 src/main/assets/moe_db < src/main/assets/moe_db.sql
-- The content tables follow MoeDBHelper's create statements; the alarm tables are read by
-- column position in MoeDBManager. Contents are registered by the app, not here.
PRAGMA user_version = 11;

CREATE TABLE master_situation_category(id integer primary key, name_ja text, name_en text);
CREATE TABLE master_situation(situation_id integer primary key, situation_name text, situation_category_id integer);
CREATE TABLE master_pose(id integer primary key, name text);

CREATE TABLE table_purchase_contents_id(contents_id text primary key);
CREATE TABLE table_costume(contents_id text primary key, item_id integer, contents_name text, contents_desc text,
  price integer, thumbnail1_filename text, thumbnail2_filename text, use_expression_contents_id text,
  contents_sales_type integer, contents_status integer, collabo_app_package_name text, stamp_valid_period text,
  update_at integer, package_update_at integer);
CREATE TABLE table_voice(contents_id text primary key, item_id integer, contents_name text, contents_desc text,
  price integer, thumbnail_filename text, contents_sales_type integer, contents_status integer, voice_rate integer,
  use_flag text, update_at integer, package_update_at integer);
CREATE TABLE table_costume_parts(contents_id text, pose_id integer, expression_id integer, parts_id integer,
  animation_number integer, layer_number integer, filename text, draw_x_pos integer, draw_y_pos integer,
  expression_value text, update_at integer);
CREATE INDEX t_costume_parts_index_1 on table_costume_parts(contents_id, parts_id);
CREATE INDEX t_costume_parts_index_2 on table_costume_parts(contents_id, pose_id, expression_id, parts_id);
CREATE INDEX t_costume_parts_index_3 on table_costume_parts(contents_id, pose_id, expression_value, parts_id);
CREATE TABLE table_voice_parts(contents_id text, situation_id integer, expression_id integer, number integer,
  b_voice_file_name text, s_voice_file_name text, file_desc text, created text, updated text,
  expression_value text, update_at integer, primary key (contents_id, situation_id, expression_id, number));
CREATE INDEX t_voice_parts_index_1 on table_voice_parts(contents_id, situation_id, expression_value, number);
CREATE TABLE table_costume_voice_linking(costume_id text, voice_id text);
CREATE INDEX t_costume_voice_linking_index_1 on table_costume_voice_linking(costume_id);
CREATE INDEX t_costume_voice_linking_index_2 on table_costume_voice_linking(voice_id);

CREATE TABLE table_alarm_timer(id integer primary key autoincrement, timer_name text, timer_hour integer,
  timer_minutes integer, timer_week_mon integer, timer_week_tue integer, timer_week_wed integer,
  timer_week_thu integer, timer_week_fri integer, timer_week_sat integer, timer_week_sun integer,
  alarm_volume integer, timer_flag integer);
CREATE TABLE table_alarm_queue(id integer primary key autoincrement, alarm_timer_id integer, alarm_year integer,
  alarm_month integer, alarm_day integer, alarm_hour integer, alarm_minutes integer, alarm_type integer,
  alarm_manager_flag integer);

-- Id 0 stands for every category (the voice list's filter).
INSERT INTO master_situation_category VALUES
  (0, 'すべて', 'All'), (1, '起床', 'Wake-up'), (2, 'タップ', 'Tap'), (3, 'なでる', 'Pat'),
  (4, '天気', 'Weather'), (5, 'ツイート', 'Tweet'), (12, '設定', 'Settings');

-- pose_id is GeneralManager.POSE_KIND's ordinal.
INSERT INTO master_pose VALUES (0, 'STANDUP'), (1, 'WAKEUP'), (2, 'WEATHER'), (3, 'SLEEP');

INSERT INTO master_situation VALUES
  (1, 'WAKEUP_EARLY', 1), (2, 'WAKEUP_NORMAL', 1), (3, 'WAKEUP_LATE', 1), (4, 'WAKEUP_LATE_CRY', 1),
  (5, 'WAKEUP_LATE_ANGRY', 1), (6, 'WAKEUP_AFTER', 1), (7, 'SLOW_WAKEUP_AFTER', 1),
  (8, 'WAKEUP_CHARA_BIRTH_DAY', 1), (9, 'WAKEUP_USER_BIRTH_DAY', 1), (10, 'WAKEUP_MORNING', 1),
  (11, 'WAKEUP_AFTERNOON', 1), (12, 'WAKEUP_NIGHT', 1), (13, 'WAKEUP_LOW', 1), (14, 'WAKEUP_MIDDLE', 1),
  (15, 'WAKEUP_HIGH', 1), (16, 'WAKEUP_ANGRY', 1), (17, 'WAKEUP_CRY', 1), (18, 'SNOOZE', 1),
  (20, 'TAP_GENERAL', 2), (21, 'TAP_MORNING', 2), (22, 'TAP_LUNCH', 2), (23, 'TAP_SNACK', 2),
  (24, 'TAP_NIGHT', 2), (25, 'TAP_LATE_NIGHT', 2), (26, 'TAP_CHARA_BIRTH_DAY', 2), (27, 'TAP_USER_BIRTH_DAY', 2),
  (28, 'DIG', 2),
  (30, 'PAT_CHEST_START', 3), (31, 'PAT_CHEST_GENERAL', 3), (32, 'PAT_THIGHS_GENERAL', 3),
  (40, 'WEATHER_FORECAST_MIDDLE', 4),
  (41, 'WEATHER_TEMP_VERY_HIGH', 4), (42, 'WEATHER_TEMP_HIGH', 4), (43, 'WEATHER_TEMP_LITTLE_HIGH', 4),
  (44, 'WEATHER_TEMP_MIDDLE', 4), (45, 'WEATHER_TEMP_LITTLE_LOW', 4), (46, 'WEATHER_TEMP_LOW', 4),
  (47, 'WEATHER_TEMP_VERY_LOW', 4),
  (48, 'WEATHER_HUMIDITY_VERY_HIGH', 4), (49, 'WEATHER_HUMIDITY_HIGH', 4), (50, 'WEATHER_HUMIDITY_LITTLE_HIGH', 4),
  (51, 'WEATHER_HUMIDITY_MIDDLE', 4), (52, 'WEATHER_HUMIDITY_LITTLE_LOW', 4), (53, 'WEATHER_HUMIDITY_LOW', 4),
  (54, 'WEATHER_HUMIDITY_VERY_LOW', 4),
  (55, 'WEATHER_WIND_SPEED_VERY_HIGH', 4), (56, 'WEATHER_WIND_SPEED_HIGH', 4),
  (57, 'WEATHER_WIND_SPEED_LITTLE_HIGH', 4), (58, 'WEATHER_WIND_SPEED_MIDDLE', 4),
  (59, 'WEATHER_WIND_SPEED_LITTLE_LOW', 4), (60, 'WEATHER_WIND_SPEED_LOW', 4), (61, 'WEATHER_WIND_SPEED_VERY_LOW', 4),
  (62, 'WEATHER_RAINFALL_VERY_HIGH', 4), (63, 'WEATHER_RAINFALL_HIGH', 4), (64, 'WEATHER_RAINFALL_LITTLE_HIGH', 4),
  (65, 'WEATHER_RAINFALL_MIDDLE', 4), (66, 'WEATHER_RAINFALL_LITTLE_LOW', 4), (67, 'WEATHER_RAINFALL_LOW', 4),
  (68, 'WEATHER_RAINFALL_VERY_LOW', 4),
  (69, 'WEATHER_UV_VERY_HIGH', 4), (70, 'WEATHER_UV_HIGH', 4), (71, 'WEATHER_UV_LITTLE_HIGH', 4),
  (72, 'WEATHER_UV_MIDDLE', 4), (73, 'WEATHER_UV_LITTLE_LOW', 4), (74, 'WEATHER_UV_LOW', 4), (75, 'WEATHER_UV_VERY_LOW', 4),
  (76, 'SLEEPING', 5),
  (77, 'START_SETTING', 12), (78, 'FINISH_SETTING', 12), (79, 'START_BG_SETTING', 12), (80, 'FINISH_BG_SETTING', 12),
  (81, 'START_TWEET_SETTING', 12), (82, 'CHANGE_TWEET_SETTING', 12), (83, 'FINISH_TWEET_SETTING', 12),
  (84, 'CHANGE_COSTUME_SETTING', 12), (85, 'COSTUME_ADD_SETTING', 12), (86, 'HOW_TO_SETTING', 12),
  (87, 'FINISH_COSTUME_SETTING', 12);
