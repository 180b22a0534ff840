/*
 * Collects the network endpoints the app uses: four base hosts as public static strings that are
 * not final, and the request paths as final constants. Most paths start with a slash and many with
 * /api. Some are short suffixes such as /hds or /tasks, and JUDGMENT has no leading slash. Several
 * paths end in a slash, so text appended to them becomes a new path segment. The class holds no
 * logic.
 */
package com.ixneren.wreaderkit.wrkutils;

/**
 * Every member is static, so the class is used without instances. Because the host fields are not
 * final, any code can reassign them at runtime, and every later read sees the new value.
 */
public class ApiManager {

    /*-------------------------学生端--------------*/

    //主机地址
    public static String host = "http://www.readerhost.example";

    //存储主机地址
    public static String host_storage = "http://203.0.113.10/storage";

    //教学主机地址
    public static String host_teache = "http://www.readerhost.example/teachingservice";

    //用户主机地址
    public static String host_user = "http://www.readerhost.example/userservice";

    /**
     * Like HDS, RQ and API_PV, it lacks the /api prefix that most full paths here carry.
     */
    public static final String NOTIFIES = "/notifies";

    /**
     * 图片头地址
     */
    public static final String headImageUrl = "/api/open/headimage/";

    /**
     * 喜爱作业
     */
    public static final String USER_COLLECTS = "/collects";

    /**
     * 最近阅读
     */
    public static final String USER_READS = "/reads";


    //----------校验的key-----
    public static final String API_KEY = "/api/key";


    /**
     * 个人中心
     */
    public static final String API_USER = "/api/user/";

    /**
     * 获取教师推荐人员
     */
    public static final String API_TEACHER_RECOMMEND = "/api/expert/recommends";

    /**
     * 获取推荐人员
     */
    public static final String API_PERSON_RECOMMEND = "/api/expert/person";

    /**
     * 获取专家推荐的资源
     */
    public static final String API_EXPERT_RECOMMEND = "/api/expert/recommendeds";


    /*--------------教学中心---------------------*/

    //单链接任务
    public static final String stu_task = "/api/task/";

    //教学中心--作业路径
    public static final String teacher_task = "/api/teacher/";
    //教学中心--获取新作业
    public static final String student_task = "/api/student/";

    //教学主机-班级
    public static final String student = "/student/";
    //年级
    public static final String GRADES = "/api/grades";
    //学科列表
    public static final String API_SUBJECT = "/api/subject";
    //学科列表名称
    public static final String XUEKE_NAME = "/api/xueke/names";

    //历史作业-学生班级获取
    public static final String task = "/task/";
    //历史作业-学生登陆后所有作业
    public static final String taskUrl = "/tasks";

    //启动-提交作业
    public static final String SUBMIT_TASK = "/api/task";
    /**
     * Shares its heading with SUBMIT_TASK and differs only in its last segment, exam instead of
     * task.
     */
    public static final String SUBMIT_EXAM = "/api/exam";

    //提交单选作业选项
    public static final String check_answer = "/check/answer";
    //获取每个题的状态
    public static final String questions_answers = "/questions_answers";

    //获取随堂测验
    public static final String random_exam = "/api/random_exam";

    //答对的学生数和总学生数
    public static final String score = "/api/score/task/";


    //动态接口路径
    public static final String HDS = "/hds";

    //uv路径
    public static final String RQ = "/rq";

    //PV路径
    public static final String API_PV = "/pv";

    //活动接口
    public static final String API_ACTIVITIES = "/api/activities";

    //获取作业评价的主观题自定义中答题状态
    public static final String answerUrl = "/answer";

    //获取学生作业的题目
    public static final String questions = "/questions";

    //预览的地址
    public static final String paper = "/paper/";

    //资源的预览
    public static final String API_RESOURCE = "/api/resources/";

    //搜索接口
    public static final String QUERY = "/api/query";

    //断句练习
    public static final String JUDGMENT = "judgment/";

    //补充习题
    public static final String SUPPLEMENT = "/supplement/";

    //已读作业
    public static final String UNREAD = "/unread";

    //书籍信息
    public static final String book_info = "/api/book/";

    /**
     * Begins with a storage segment rather than /api and ends in a slash, so whatever is appended
     * becomes the last path segment.
     */
    public static final String coverUrl = "/storage/cover/";

    //学生端--新增的接口
    public static final String new_task = "/api/student/new_task";

    //检查版本更新
    public static final String APP_UPDATE = "/api/app/update";

    //推荐文本
    public static final String SUGGEST = "/suggest";

    //活动-我的活动
    public static final String API_MINE_ACTIVITIES = "/api/mine/activities";

    //资源-题目解析
    public static final String QUESTION_DETAIL = "/questions/detail";

    //广告-活动统计
    public static final String API_ACTIVITY_STATISTICS = "/api/statistics/activity/";


    //提交问题
    public static final String QUESTION_AUTH = "/api/question/auth";
}
