/*
 * Builds a TreeNode hierarchy of selectable fields for one entity metadata: a root node for the
 * root entity, under it a header node for each main entity, and under that one leaf per configured
 * field. The constructor indexes the metadata and loads entity display names once. build then
 * walks the entities and asks SceneCfgHelper for the ordered field keys of each main entity. It
 * keeps only entity items that are fields and appear in that list.
 */
package kd.wtc.wtbd.business.scenecfg;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 配置可选字段树节点构建
 */
public class EntityFieldTreeBuilder {

    private EntityMetadata entityMetadata;
    private MainEntity rootEntity;
    /**
     * Filled once in the constructor from the model-entity configurations, and used only to choose
     * the root node text.
     */
    private Map<String, String> entityMap;//<实体number,实体名称>

    public EntityFieldTreeBuilder(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
        // The index is created once here, before the root entity or any entity list is read.
        this.entityMetadata.createIndex();
        this.rootEntity = this.entityMetadata.getRootEntity();
        // An empty exclusion list keeps every configured entity.
        entityMap = SceneCfgHelper.queryInputEntityNumber(Lists.newArrayList());
    }

    public TreeNode build() {
        TreeNode root = buildRootNode();
        for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
            if (!(entity instanceof MainEntity)) {//只处理主实体
                continue;
            }
            buildEntityAndFields(entity, root);
        }
        return root;
    }

    private TreeNode buildRootNode() {
        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setId(rootEntity.getKey());
        root.setIsOpened(true);
        root.setData(rootEntity.getId());
        String text;
        // The configured name for the root entity key is preferred. The metadata name is used when
        // the map is empty or holds no non-empty entry for that key.
        if(!CollectionUtils.isEmpty(entityMap)) {
            text = entityMap.get(rootEntity.getKey());
            if(HRStringUtils.isEmpty(text)){
                text = rootEntity.getName().toString();
            }
        } else {
            text = rootEntity.getName().toString();
        }
        root.setText(text);
        root.setLongText(root.getText());
        return root;
    }

    private void buildEntityAndFields(Entity<?, ?> entity, TreeNode root) {
        TreeNode entityNode = buildEntityNode(entity);

        // Because this is null, each field's long text stays equal to its own text.
        final String entityText = null;
        // Keys come back in ascending index order, and the items are sorted into that configured
        // order. An empty key list yields an entity node with no children.
        List<String> supportFieldKeys = SceneCfgHelper.queryCfgFieldKeysByObj(entity.getKey());
        // indexOf never returns -1 in the comparator, because the filter keeps only listed keys.
        // For example, keys [b, a] and items a, b, c give [b, a].
        List<EntityItem<?>> supportItems = entity.getItems().stream().filter(item -> {
            return supportFieldKeys.contains(item.getKey());
        }).sorted(Comparator.comparingInt(item -> supportFieldKeys.indexOf(item.getKey()))).collect(Collectors.toList());

        for (EntityItem<?> entityItem : supportItems) {
            // Listed keys whose items are not Field instances are dropped, so a node can have
            // fewer children than there are keys.
            if (!(entityItem instanceof Field)) {
                continue;
            }
            TreeNode fieldNode = buildFieldNode(entityItem, entityNode, entityText);
            entityNode.addChild(fieldNode);
        }
        root.addChild(entityNode);
    }

    private TreeNode buildFieldNode(EntityItem<?> field, TreeNode parentNode, String parentText) {
        TreeNode node=new TreeNode();
        node.setParentid(parentNode.getId());
        node.setId(field.getKey());
        node.setData(field.getId());

        //字段类型对应class名称
        node.setType(field.getClass().getSimpleName());
        // For example, name "Date" and key "bizdate" give "Date(bizdate)".
        node.setText(field.getName().toString() + "(" + field.getKey() + ")");
        String longText = node.getText();
        if (HRStringUtils.isNotEmpty(parentText)) {
            longText = parentText + "." + longText;
        }
        node.setLongText(longText);
        return node;
    }

    private TreeNode buildEntityNode(Entity<?, ?> entity) {
        TreeNode entityNode=new TreeNode();
        // Other entity kinds get an empty node, but build only passes main entities here.
        if (entity instanceof MainEntity) {
            //单据头节点
            entityNode.setParentid(rootEntity.getKey());
            // The id is fixed, so every main entity's header node carries the same id.
            entityNode.setId("_headNode_");
            entityNode.setData(rootEntity.getId());         //实体id
            entityNode.setText(ResManager.loadKDString("单据头", "EntityFieldTreeBuilder_01", "wtc-wtbd-business", new Object[0]));
            entityNode.setLongText(entityNode.getText());
        }
        return entityNode;
    }
}
