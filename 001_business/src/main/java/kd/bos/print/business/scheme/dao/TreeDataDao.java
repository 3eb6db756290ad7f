/*
 * Builds and serves a cloud, app and menu navigation tree for print scheme pages, keeping it in
 * the page cache so that later expand and search requests do not rebuild it. getRuntimeAppTree and
 * getRuntimeAppTreeByUpdate load the whole tree from CloudAppMenuDao, rename every node with a
 * type prefix, number it in depth-first order and store a flat id-to-node map under one cache key.
 * The child lookups and both searches read only that map, so getAllClouds or getAllCloudsByUpdate
 * has to fill it first. A search collects matching nodes into a queue sorted by type and tree
 * position, closes it with a marker, returns one match per call and stores the rotated queue back
 * under a key that includes the search text. getAllCloudNodes is separate: it queries visible
 * business clouds in the request language and caches its own node list.
 */
package kd.bos.print.business.scheme.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.print.business.scheme.entity.Tuple4;
import kd.bos.print.business.scheme.util.PageCacheUtils;
import kd.bos.print.business.scheme.util.SettingUtils;

/**
 * 树相关服务代码
 *
 */
public class TreeDataDao {
    /**
     * Cache key for the cloud node list that getAllCloudNodes builds from the database.
     */
    private static final String TREE_CLOUD_CACHE_KEY = "print_scheme_tree_cloud";
    private static final String TREE_CACHE_KEY = "print_scheme_tree";
    /**
     * Key of the flat map from prefixed node id to node, written by the tree builders and read by
     * every lookup and search below.
     */
    private static final String TREE_CACHE_MAP_KEY = "print_scheme_tree_map";
    /**
     * Prefix of the search queue key; the search text is appended, so each text keeps its own
     * queue.
     */
    private static final String TREE_SEARCH_QUEUE_KEY = "print_scheme_tree_queue";
    /**
     * Marker queued after the last match. When searchTreeNodesFromQueue reaches it, it puts it
     * back at the tail and moves on to the next entry, so the matches wrap around.
     */
    private static final String TREE_SEARCH_ONCE_END_KEY = "once_query_end";
    /**
     * Key for the last search text, which checkCacheSearchTextInPageCache compares against the
     * current text.
     */
    private static final String TREE_SEARCH_TEXT_KEY = "tree_search_text";

    /**
     * 获取所有云节点
     *
     * @param pageCache
     * @return
     */
    public static List<TreeNode> getAllCloudNodes(IPageCache pageCache) {
        // A non-empty cached list is returned as is, so the query below runs only while nothing
        // (or an empty list) is cached for this page.
        List<TreeNode> cloudNodes = PageCacheUtils.getDataFromPageCache(pageCache, TREE_CLOUD_CACHE_KEY, TreeNode.class);
        if (!CollectionUtils.isEmpty(cloudNodes))
            return cloudNodes;
        // Names come from the localized table for the request language; the inner join drops any
        // cloud that has no row in that language.
        String localeId = RequestContext.get().getLang().name();
        SqlBuilder sql = new SqlBuilder();
        sql.append("select a.fid, al.fname ", new Object[0]);
        sql.append(" from t_meta_bizcloud a ", new Object[0]);
        sql.append(" inner join t_meta_bizcloud_l al ", new Object[0]);
        sql.append(" on a.fid = al.fid ", new Object[0]);
        sql.append(" where al.flocaleid =?", new Object[]{localeId});
        sql.append(" and a.fvisible = '1' ", new Object[0]);
        // An empty or null blacklist adds no clause, which avoids building an invalid "not in ()".
        List<String> cloudBlacklist = SettingUtils.getBlackCloudIds();
        if (!CollectionUtils.isEmpty(cloudBlacklist)) {
            // One "?" per blacklisted id, so three ids give "?,?,?". The values are bound in the
            // same order through toArray.
            String placeholders = cloudBlacklist.stream().map(s -> "?").collect(Collectors.joining(","));
            sql.append(" and a.fid not in (" + placeholders + ")", cloudBlacklist.toArray());
        }
        // Sorting by fid keeps the order of the cached list stable from one call to the next.
        sql.append(" order by a.fid asc", new Object[0]);
        DataSet dataSet = DB.queryDataSet(TreeDataDao.class.getName(), DBRoute.meta, sql);
        // Records a failure from the body so that a failure in close is attached to it as
        // suppressed instead of replacing it, the same handling as try-with-resources.
        Throwable primaryError = null;
        try {
            if (dataSet != null && !dataSet.isEmpty()) {
                List<Map<String, String>> bizCloudList = new ArrayList<>(10);
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Map<String, String> bizCloudMap = new HashMap<>();
                    // For an fid value X, the node id becomes "1_split_X".
                    bizCloudMap.put("id", "1_split_" + row.getString(0));
                    bizCloudMap.put("name", row.getString(1));
                    bizCloudList.add(bizCloudMap);
                }
                List<TreeNode> treeNodes = new ArrayList<>(bizCloudList.size());
                for (Map<String, String> subsystemData : bizCloudList) {
                    TreeNode treeNode = new TreeNode();
                    String id = subsystemData.get("id");
                    String name = subsystemData.get("name");
                    // Every cloud becomes a root under parent "0" with data 1. The empty, non-null
                    // children list lets the client show it as expandable without sending any
                    // children.
                    treeNode.setParentid("0");
                    treeNode.setId(id);
                    treeNode.setText(name);
                    treeNode.addChildren(new ArrayList<>());
                    treeNode.setData(Integer.valueOf(1));
                    treeNodes.add(treeNode);
                }
                //缓存
                PageCacheUtils.cacheDataToPageCache(pageCache, TREE_CLOUD_CACHE_KEY, treeNodes, TreeNode.class);
                return treeNodes;
            }
        } catch (Throwable error) {
            primaryError = error;
            throw error;
        } finally {
            if (dataSet != null) {
                if (primaryError != null) {
                    try {
                        dataSet.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    dataSet.close();
                }
            }
        }
        // Reached when the query returns no rows; nothing is cached in that case.
        return Collections.emptyList();
    }

    /**
     * Rebuilds the whole tree on each call, which also refreshes the cached node map, and returns
     * only the cloud level.
     */
    public static List<TreeNode> getAllClouds(IPageCache pageCache) {
        //动态地获取3级树，云-应用-菜单
        Tuple<TreeNode, List<TreeNode>> data = getRuntimeAppTree(pageCache);
        List<TreeNode> clouds = data.item2;
        //打开云应用树时不需要展开菜单树，仅构造成需要的格式 children:[]
        if (!CollectionUtils.isEmpty(clouds)) {
            clouds.stream().forEach(new Consumer<TreeNode>() {
                @Override
                public void accept(TreeNode treeNode) {
                    // An empty list instead of null keeps each cloud expandable on the client.
                    treeNode.setChildren(new ArrayList<>());
                }
            });
            return clouds;
        }
        return Collections.emptyList();
    }

    /**
     * Same as getAllClouds, but it builds through getRuntimeAppTreeByUpdate, so the cached map
     * holds only clouds and apps.
     */
    public static List<TreeNode> getAllCloudsByUpdate(IPageCache pageCache) {
        //动态地获取3级树，云-应用-菜单
        Tuple<TreeNode, List<TreeNode>> data = getRuntimeAppTreeByUpdate(pageCache);
        List<TreeNode> clouds = data.item2;
        //打开云应用树时不需要展开菜单树，仅构造成需要的格式 children:[]
        if (!CollectionUtils.isEmpty(clouds)) {
            clouds.stream().forEach(new Consumer<TreeNode>() {
                @Override
                public void accept(TreeNode treeNode) {
                    treeNode.setChildren(new ArrayList<>());
                }
            });
            return clouds;
        }
        return Collections.emptyList();
    }

    /**
     * cloudId has to be the prefixed key stored by the tree builders, for example "cloud_7" rather
     * than "7". An empty id, an unknown id or a cloud without apps gives an empty list.
     */
    public static List<TreeNode> getAppByCloudId(IPageCache pageCache, String cloudId) {
        //根据云得到所有应用
        if (!StringUtils.isEmpty(cloudId)) {
            //缓存取出所有节点
            Map<String, TreeNode> cacheValue = PageCacheUtils.getFromPageCache(pageCache, TREE_CACHE_MAP_KEY);
            // cacheValue is the map stored by a previous tree build; this lookup expects that
            // build to have run in the same page.
            TreeNode cloud = cacheValue.get(cloudId);
            if (cloud != null && !CollectionUtils.isEmpty(cloud.getChildren())) {
                List<TreeNode> apps = cloud.getChildren();
                //只需要第一级数据，所有子节点的children置为空列表，前端会检查children属性决定展开为父亲还是叶子
                apps.stream().forEach(new Consumer<TreeNode>() {
                    @Override
                    public void accept(TreeNode treeNode) {
                        treeNode.setChildren(new ArrayList<>());
                    }
                });
                return apps;
            }
        }
        return Collections.emptyList();
    }

    /**
     * General expand request for any cached node id. It returns the node's direct children shaped
     * for one level of display.
     */
    public static List<TreeNode> getChildrenById(IPageCache pageCache, String nodeId) {
        if (!StringUtils.isEmpty(nodeId)) {
            //缓存取出所有节点
            Map<String, TreeNode> cacheValue = PageCacheUtils.getFromPageCache(pageCache, TREE_CACHE_MAP_KEY);
            // The id must be the prefixed form, such as "app_42", because that is the key the tree
            // builders used.
            TreeNode parentNode = cacheValue.get(nodeId);
            if (parentNode != null && !CollectionUtils.isEmpty(parentNode.getChildren())) {
                List<TreeNode> children = parentNode.getChildren();
                //菜单节点及没有子节点的节点去掉children属性，其余节点children置为空列表
                children.stream().forEach(new Consumer<TreeNode>() {
                    @Override
                    public void accept(TreeNode treeNode) {
                        if ("menu".equals(treeNode.getData())) {
                            treeNode.setChildren(null);
                        } else {
                            if (CollectionUtils.isEmpty(treeNode.getChildren())) {
                                treeNode.setChildren(null);
                            } else {
                                treeNode.setChildren(new ArrayList<>());
                            }
                        }
                    }
                });
                return children;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Fetches the full tree from CloudAppMenuDao, flattens it into the cached map with listToMap
     * and returns the root together with its cloud list.
     */
    private static Tuple<TreeNode, List<TreeNode>> getRuntimeAppTree(IPageCache pageCache) {
        //加入所有云信息
        TreeNode treeNode = CloudAppMenuDao.getTreeIncludeAll();
        if (treeNode != null) {
            List<TreeNode> clouds = treeNode.getChildren();
            if (!CollectionUtils.isEmpty(clouds)) {
                Map<String, TreeNode> result = new HashMap<String, TreeNode>(16);
                // The counter starts at 1 and incrementAndGet runs before each use, so the first
                // node visited gets long number 2, its first child 3, and so on in preorder.
                AtomicInteger index = new AtomicInteger(1);
                listToMap(clouds, result, index);
                //缓存所有节点数据
                PageCacheUtils.cacheDataToPageCache(pageCache, TREE_CACHE_MAP_KEY, result);
                // The map is cached only when there are clouds. Otherwise item2 is an empty list
                // and the existing cached map stays as it was.
                return new Tuple<>(treeNode, clouds);
            }
        }
        return new Tuple<>(treeNode, Collections.emptyList());
    }

    /**
     * Same as getRuntimeAppTree, except the tree comes from the page-cache-aware CloudAppMenuDao
     * overload and is flattened by listToMapByUpdate.
     */
    private static Tuple<TreeNode, List<TreeNode>> getRuntimeAppTreeByUpdate(IPageCache pageCache) {
        //加入所有云信息
        TreeNode treeNode = CloudAppMenuDao.getTreeIncludeAll(pageCache);
        if (treeNode != null) {
            List<TreeNode> clouds = treeNode.getChildren();
            if (!CollectionUtils.isEmpty(clouds)) {
                Map<String, TreeNode> result = new HashMap<String, TreeNode>(16);
                AtomicInteger index = new AtomicInteger(1);
                listToMapByUpdate(clouds, result, index);
                //缓存所有节点数据
                PageCacheUtils.cacheDataToPageCache(pageCache, TREE_CACHE_MAP_KEY, result);
                return new Tuple<>(treeNode, clouds);
            }
        }
        return new Tuple<>(treeNode, Collections.emptyList());
    }

    //缓存云、应用和菜单
    private static void listToMap(List<TreeNode> treeNodes, Map<String, TreeNode> map, AtomicInteger index) {
        // Visits nodes in preorder and renames them in place, so a node is numbered before its
        // children and the shared counter carries on across subtrees. An app with raw id 42 under
        // cloud 7 becomes id "app_42" with parent "cloud_7". A menu with raw id 5 under app 42
        // becomes "menu_5" with parent "app_42". Nodes of any other type keep their ids.
        for (TreeNode treeNode : treeNodes) {
            //按节点类型给id和父id加上cloud_、app_、menu_前缀
            String nodeId = treeNode.getId();
            Object data = treeNode.getData();
            String parentId = treeNode.getParentid();
            if ("cloud".equals(data)) {
                nodeId = "cloud_" + nodeId;
            } else if ("app".equals(data)) {
                nodeId = "app_" + nodeId;
                parentId = "cloud_" + parentId;
            } else if ("menu".equals(data)) {
                nodeId = "menu_" + nodeId;
                parentId = "app_" + parentId;
            }
            treeNode.setId(nodeId);
            treeNode.setParentid(parentId);
            // The preorder position is stored as text. searchNodes appends it after "_", and its
            // comparator parses it back to sort matches.
            treeNode.setLongNumber(String.valueOf(index.incrementAndGet()));
            // A second node with the same prefixed id overwrites the first one in the map.
            map.put(nodeId, treeNode);
            if (!CollectionUtils.isEmpty(treeNode.getChildren())) {
                listToMap(treeNode.getChildren(), map, index);
            }
        }
    }

    //仅缓存云和应用
    private static void listToMapByUpdate(List<TreeNode> treeNodes, Map<String, TreeNode> map, AtomicInteger index) {
        // Follows the same preorder renaming and numbering as listToMap, but it never adds menu
        // nodes to the map.
        for (TreeNode treeNode : treeNodes) {
            //按节点类型给id和父id加上cloud_、app_前缀
            String nodeId = treeNode.getId();
            Object data = treeNode.getData();
            String parentId = treeNode.getParentid();
            if ("cloud".equals(data)) {
                nodeId = "cloud_" + nodeId;
            } else if ("app".equals(data)) {
                nodeId = "app_" + nodeId;
                parentId = "cloud_" + parentId;
            } else if ("menu".equals(data)) {
                // Returns from the whole call for this list, not just this node. The first menu
                // met in an app's children ends that app's walk, and any later siblings in the
                // same list are not renamed or added to the map.
                return;
            }
            treeNode.setId(nodeId);
            treeNode.setParentid(parentId);
            treeNode.setLongNumber(String.valueOf(index.incrementAndGet()));
            map.put(nodeId, treeNode);
            if (!CollectionUtils.isEmpty(treeNode.getChildren())) {
                listToMapByUpdate(treeNode.getChildren(), map, index);
            }
        }
    }

    /**
     * Each call with the same text returns the next match. item1 holds the nodes to show, item2
     * the matched node, item3 its parent id and item4 the grandparent id. An empty text, or a text
     * with no matches, gives an empty list and three nulls.
     */
    public static Tuple4<List<TreeNode>, TreeNode, String, String> searchNodes(IPageCache pageCache, String searchText) {
        //返回：本次需展示的节点集合、当前匹配节点、其父标识、父亲的父标识
        if (!StringUtils.isEmpty(searchText)) {
            //校验缓存的查询文本与本次查询文本是否一致
            PageCacheUtils.checkCacheSearchTextInPageCache(pageCache, TREE_SEARCH_TEXT_KEY, TREE_SEARCH_QUEUE_KEY, searchText);
            //同一查询文本重复利用之前缓存的查询队列
            Queue<String> result = PageCacheUtils.getDataQueueFromPageCache(pageCache, TREE_SEARCH_QUEUE_KEY + searchText, String.class);
            //缓存取出所有节点
            Map<String, TreeNode> cacheValue = PageCacheUtils.getFromPageCache(pageCache, TREE_CACHE_MAP_KEY);
            // An absent or empty queue starts a fresh scan over every node in the cached map.
            if (CollectionUtils.isEmpty(result)) {
                //首次查询，查出所有匹配的节点
                List<String> cloudTreeNodes = new ArrayList<>(10);
                List<String> appTreeNodes = new ArrayList<>(10);
                List<String> menuTreeNodes = new ArrayList<>(10);
                for (TreeNode temp : cacheValue.values()) {
                    String text = temp.getText();
                    String longNumber = temp.getLongNumber();
                    // A substring match that is case-sensitive and covers every node type in the
                    // map.
                    if (text.contains(searchText)) {
                        //根据特征来确定是何种节点
                        if ("cloud".equals(temp.getData())) {
                            // Entries look like "<prefixed id>_<long number>", for example
                            // "app_42_17". The id is recovered later by cutting at the last '_'.
                            cloudTreeNodes.add(temp.getId() + "_" + longNumber);
                        } else if ("app".equals(temp.getData())) {
                            appTreeNodes.add(temp.getId() + "_" + longNumber);
                        } else if ("menu".equals(temp.getData())) {
                            menuTreeNodes.add(temp.getId() + "_" + longNumber);
                        }
                    }
                }
                // Compares the trailing long numbers as integers, so "app_42_9" sorts before
                // "app_42_17" even though string order would put it after. A suffix that cannot be
                // parsed compares equal to everything.
                Comparator<String> comparator = (o1, o2) -> {
                    try {
                        int index1 = Integer.parseInt(o1.substring(o1.lastIndexOf('_') + 1));
                        int index2 = Integer.parseInt(o2.substring(o2.lastIndexOf('_') + 1));
                        if (index1 > index2) {
                            return 1;
                        } else if (index1 >= index2) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } catch (Exception exception) {
                        return 0;
                    }
                };
                // The queue order is all matching clouds, then apps, then menus, each group in
                // tree preorder.
                result = new LinkedList<>();
                if (!CollectionUtils.isEmpty(cloudTreeNodes)) {
                    Collections.sort(cloudTreeNodes, comparator);
                    result.addAll(cloudTreeNodes);
                }
                if (!CollectionUtils.isEmpty(appTreeNodes)) {
                    Collections.sort(appTreeNodes, comparator);
                    result.addAll(appTreeNodes);
                }
                if (!CollectionUtils.isEmpty(menuTreeNodes)) {
                    Collections.sort(menuTreeNodes, comparator);
                    result.addAll(menuTreeNodes);
                }
                // The end marker is added only when something matched, so no queue is built or
                // cached for a text with no matches.
                if (!CollectionUtils.isEmpty(result)) {
                    result.offer(TREE_SEARCH_ONCE_END_KEY);
                }
            }
            if (!CollectionUtils.isEmpty(result)) {
                //从查询队列中获取本次请求需要的结果集
                Tuple4<List<TreeNode>, TreeNode, String, String> matchNodes = searchTreeNodesFromQueue(result, cacheValue, searchText);
                //存入查询队列
                PageCacheUtils.cacheDataCollectionToPageCache(pageCache, TREE_SEARCH_QUEUE_KEY + searchText, result);
                return matchNodes;
            }
        }
        return new Tuple4<>(Collections.emptyList(), null, null, null);
    }

    /**
     * Duplicates searchNodes for trees built by listToMapByUpdate. Since that map holds no menus,
     * only cloud and app matches can turn up.
     */
    public static Tuple4<List<TreeNode>, TreeNode, String, String> searchNodesByUpdate(IPageCache pageCache, String searchText) {
        //返回：本次需展示的节点集合、当前匹配节点、其父标识、父亲的父标识
        if (!StringUtils.isEmpty(searchText)) {
            //校验缓存的查询文本与本次查询文本是否一致
            PageCacheUtils.checkCacheSearchTextInPageCache(pageCache, TREE_SEARCH_TEXT_KEY, TREE_SEARCH_QUEUE_KEY, searchText);
            //同一查询文本重复利用之前缓存的查询队列
            Queue<String> result = PageCacheUtils.getDataQueueFromPageCache(pageCache, TREE_SEARCH_QUEUE_KEY + searchText, String.class);
            //缓存取出所有节点
            Map<String, TreeNode> cacheValue = PageCacheUtils.getFromPageCache(pageCache, TREE_CACHE_MAP_KEY);
            if (CollectionUtils.isEmpty(result)) {
                //首次查询，查出所有匹配的节点
                List<String> cloudTreeNodes = new ArrayList<>(10);
                List<String> appTreeNodes = new ArrayList<>(10);
                List<String> menuTreeNodes = new ArrayList<>(10);
                for (TreeNode temp : cacheValue.values()) {
                    String text = temp.getText();
                    String longNumber = temp.getLongNumber();
                    if (text.contains(searchText)) {
                        //根据特征来确定是何种节点
                        if ("cloud".equals(temp.getData())) {
                            cloudTreeNodes.add(temp.getId() + "_" + longNumber);
                        } else if ("app".equals(temp.getData())) {
                            appTreeNodes.add(temp.getId() + "_" + longNumber);
                        } else if ("menu".equals(temp.getData())) {
                            menuTreeNodes.add(temp.getId() + "_" + longNumber);
                        }
                    }
                }
                Comparator<String> comparator = (o1, o2) -> {
                    try {
                        int index1 = Integer.parseInt(o1.substring(o1.lastIndexOf('_') + 1));
                        int index2 = Integer.parseInt(o2.substring(o2.lastIndexOf('_') + 1));
                        if (index1 > index2) {
                            return 1;
                        } else if (index1 >= index2) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } catch (Exception exception) {
                        return 0;
                    }
                };
                result = new LinkedList<>();
                if (!CollectionUtils.isEmpty(cloudTreeNodes)) {
                    Collections.sort(cloudTreeNodes, comparator);
                    result.addAll(cloudTreeNodes);
                }
                if (!CollectionUtils.isEmpty(appTreeNodes)) {
                    Collections.sort(appTreeNodes, comparator);
                    result.addAll(appTreeNodes);
                }
                if (!CollectionUtils.isEmpty(menuTreeNodes)) {
                    Collections.sort(menuTreeNodes, comparator);
                    result.addAll(menuTreeNodes);
                }
                if (!CollectionUtils.isEmpty(result)) {
                    result.offer(TREE_SEARCH_ONCE_END_KEY);
                }
            }
            if (!CollectionUtils.isEmpty(result)) {
                //从查询队列中获取本次请求需要的结果集
                Tuple4<List<TreeNode>, TreeNode, String, String> matchNodes = searchTreeNodesFromQueue(result, cacheValue, searchText);
                //存入查询队列
                PageCacheUtils.cacheDataCollectionToPageCache(pageCache, TREE_SEARCH_QUEUE_KEY + searchText, result);
                return matchNodes;
            }
        }
        return new Tuple4<>(Collections.emptyList(), null, null, null);
    }

    /**
     * Treats the queue as a ring. The head is polled and offered back at the tail. Starting from
     * [a, b, END], calls return a, then b; the third call meets END, requeues it and returns a
     * again. A cloud match returns an empty node list along with the cloud node itself.
     */
    private static Tuple4<List<TreeNode>, TreeNode, String, String> searchTreeNodesFromQueue(Queue<String> queue,
                                                                                             Map<String, TreeNode> cacheValue,
                                                                                             String searchText) {
        String nodeId = queue.poll();
        if (TREE_SEARCH_ONCE_END_KEY.equals(nodeId)) {
            queue.offer(TREE_SEARCH_ONCE_END_KEY);
            nodeId = queue.poll();
        }
        // The chosen entry goes back to the tail before any checks run, so later calls cycle
        // through it again.
        queue.offer(nodeId);
        List<TreeNode> nodes = new ArrayList<>(10);
        // nodeId is null only when the queue was empty.
        if (nodeId == null) {
            return new Tuple4<>(Collections.emptyList(), null, null, null);
        }
        // Strips the long number, turning "menu_5_23" into the map key "menu_5".
        TreeNode currentNode = cacheValue.get(nodeId.substring(0, nodeId.lastIndexOf('_')));
        if (currentNode == null) {
            return new Tuple4<>(Collections.emptyList(), null, null, null);
        }
        if (nodeId.startsWith("menu_")) {
            //查询到的菜单，校验其是否被隐藏了，如果隐藏了就删除，依次删除，直到找到一个不是隐藏的结果为止
            String currentId;
            List<String> hiddenMenus;
            while (true) {
                hiddenMenus = null;
                currentId = "";
                if (nodeId != null) {
                    TreeNode current = cacheValue.get(nodeId.substring(0, nodeId.lastIndexOf('_')));
                    if (current != null) {
                        currentNode = current;
                        String appNodeId = current.getParentid();
                        // Takes the app's raw id from the parent key, so "app_42" gives "42".
                        String appId = appNodeId.substring(appNodeId.indexOf('_') + 1);
                        hiddenMenus = CloudAppMenuDao.getBlackListByAppId(appId);
                        // Takes the menu's raw id between the first and last '_', so "menu_5_23"
                        // gives "5", which is the form the blacklist is compared against.
                        currentId = nodeId.substring(nodeId.indexOf('_') + 1, nodeId.lastIndexOf('_'));
                    }
                }
                if (hiddenMenus == null || hiddenMenus.isEmpty() || !hiddenMenus.contains(currentId)) {
                    //首个节点已在上方放回队尾，不重复放入
                    if (!queue.contains(nodeId)) {
                        queue.offer(nodeId);
                    }
                    break;
                } else {
                    // A hidden entry polled here is not offered back, so it drops out of the queue
                    // for later calls.
                    nodeId = queue.poll();
                }
            }
        }
        if (nodeId == null) {
            return new Tuple4<>(Collections.emptyList(), null, null, null);
        } else {
            // For an app match, the result is every app under the same cloud. Apps with no menus
            // get null children and show as leaves.
            if (nodeId.startsWith("app_")) {
                //应用匹配时，返回同一云下的所有应用
                String parentId = currentNode.getParentid();
                TreeNode parentNode = cacheValue.get(parentId);
                if (!CollectionUtils.isEmpty(parentNode.getChildren())) {
                    List<TreeNode> appNodes = parentNode.getChildren();
                    appNodes.stream().forEach(new Consumer<TreeNode>() {
                        @Override
                        public void accept(TreeNode treeNode) {
                            if (CollectionUtils.isEmpty(treeNode.getChildren())) {
                                treeNode.setChildren(null);
                            } else {
                                treeNode.setChildren(new ArrayList<>());
                            }
                        }
                    });
                    nodes.addAll(appNodes);
                } else {
                    // This branch covers the case where the cloud node has no children list; it
                    // returns only the matched app.
                    if (CollectionUtils.isEmpty(currentNode.getChildren())) {
                        currentNode.setChildren(null);
                    } else {
                        currentNode.setChildren(new ArrayList<>());
                    }
                    nodes.add(currentNode);
                }
            } else if (nodeId.startsWith("menu_")) {
                //菜单匹配时，返回同级的菜单以及同一云下的所有应用
                String parentAppId = currentNode.getParentid();
                TreeNode parentAppNode = cacheValue.get(parentAppId);
                if (!CollectionUtils.isEmpty(parentAppNode.getChildren())) {
                    List<TreeNode> menuNodes = parentAppNode.getChildren();
                    //菜单作为叶子，去掉children属性
                    menuNodes.stream().forEach(new Consumer<TreeNode>() {
                        @Override
                        public void accept(TreeNode treeNode) {
                            treeNode.setChildren(null);
                        }
                    });
                    // "app_42" gives raw app id "42" for the blacklist lookup.
                    String appId = parentAppId.substring(parentAppId.indexOf("_") + 1);
                    List<String> hiddenMenus = CloudAppMenuDao.getBlackListByAppId(appId);
                    if (!(hiddenMenus == null || hiddenMenus.isEmpty())) {
                        if (!CollectionUtils.isEmpty(hiddenMenus)) {
                            Iterator<TreeNode> iterator = menuNodes.iterator();
                            while (iterator.hasNext()) {
                                TreeNode menuNode = iterator.next();
                                String id = menuNode.getId();
                                // "menu_5" gives "5", and menus on the blacklist are removed from
                                // the returned list.
                                String menuId = id.substring(id.indexOf('_') + 1);
                                if (hiddenMenus.contains(menuId)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    nodes.addAll(menuNodes);
                } else {
                    nodes.add(currentNode);
                }
                // Adds the apps of the enclosing cloud after the sibling menus, so item1 holds the
                // menus first and then the apps of that cloud.
                String cloudId = parentAppNode.getParentid();
                TreeNode cloudNode = cacheValue.get(cloudId);
                if (!CollectionUtils.isEmpty(cloudNode.getChildren())) {
                    List<TreeNode> appNodes = cloudNode.getChildren();
                    appNodes.stream().forEach(new Consumer<TreeNode>() {
                        @Override
                        public void accept(TreeNode treeNode) {
                            if (!CollectionUtils.isEmpty(treeNode.getChildren())) {
                                treeNode.setChildren(new ArrayList<>());
                            } else {
                                treeNode.setChildren(null);
                            }
                        }
                    });
                    nodes.addAll(appNodes);
                } else {
                    // Without a list of apps on the cloud, only the parent app is returned, marked
                    // as expandable.
                    parentAppNode.setChildren(new ArrayList<>());
                    nodes.add(parentAppNode);
                }
            }
            // For an app match, item4 is the cloud's own parent id. For a cloud match, the lookup
            // of the cloud's parent in the map usually finds nothing, so item4 is null.
            TreeNode parentNode = cacheValue.get(currentNode.getParentid());
            return new Tuple4<>(nodes, currentNode, currentNode.getParentid(), parentNode != null ? parentNode.getParentid() : null);
        }
    }

    /**
     * 根据id获得子节点
     * @param pageCache
     * @param nodeId
     * @return
     */
    public static Tuple<TreeNode, List<TreeNode>> getChildrenNodeById(IPageCache pageCache, String nodeId) {
        // Works like getChildrenById but also returns the parent node, and when the parent is an
        // app it leaves out the menus on that app's blacklist.
        if (!StringUtils.isEmpty(nodeId)) {
            //缓存取出所有节点
            Map<String, TreeNode> cacheValue = PageCacheUtils.getFromPageCache(pageCache, TREE_CACHE_MAP_KEY);
            TreeNode parentNode = cacheValue.get(nodeId);
            if (parentNode != null && !CollectionUtils.isEmpty(parentNode.getChildren())) {
                List<TreeNode> children = parentNode.getChildren();

                children.stream().forEach(new Consumer<TreeNode>() {
                    @Override
                    public void accept(TreeNode treeNode) {
                        if ("menu".equals(treeNode.getData())) {
                            treeNode.setChildren(null);
                        } else {
                            if (CollectionUtils.isEmpty(treeNode.getChildren())) {
                                treeNode.setChildren(null);
                            } else {
                                treeNode.setChildren(new ArrayList<>());
                            }
                        }
                    }
                });
                //过滤需隐藏的菜单
                if (nodeId.startsWith("app_")) {
                    // "app_42" gives "42", the key passed to CloudAppMenuDao.getBlackListByAppId.
                    String appId = nodeId.substring(nodeId.indexOf('_') + 1);
                    List<String> hiddenMenus = CloudAppMenuDao.getBlackListByAppId(appId);
                    if(!CollectionUtils.isEmpty(hiddenMenus)){
                        Iterator<TreeNode> iterator = children.iterator();
                        while (iterator.hasNext()) {
                            TreeNode menuNode = iterator.next();
                            String id = menuNode.getId();
                            // Child ids look like "menu_5", so the text after the first '_' is the
                            // raw menu id that the blacklist holds.
                            String menuId = id.substring(id.indexOf('_') + 1);
                            if (hiddenMenus.contains(menuId)) {
                                iterator.remove();
                            }
                        }
                    }
                }
                return new Tuple<>(parentNode, children);
            } else {
                // An unknown id or a node without children returns a null parent and an empty
                // list.
                return new Tuple<>(null, Collections.emptyList());

            }
        }
        // An empty nodeId returns the same empty result without reading the cache.
        return new Tuple<>(null, Collections.emptyList());
    }

}
